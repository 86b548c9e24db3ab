// HSL modify: shifts every pixel's hue by gHueFactor (0..255 is a full turn).
#pragma version(1)
#pragma rs java_package_name(cn.cyviro.imagefilter.renderscript)

rs_allocation gIn;
rs_allocation gOut;
rs_script gScript;
float gHueFactor = 0.f;

static float hue2rgb(float p, float q, float t) {
    if (t < 0.f) t += 1.f;
    if (t > 1.f) t -= 1.f;
    if (t < 1.f / 6.f) return p + (q - p) * 6.f * t;
    if (t < 0.5f) return q;
    if (t < 2.f / 3.f) return p + (q - p) * (2.f / 3.f - t) * 6.f;
    return p;
}

void root(const uchar4 *v_in, uchar4 *v_out) {
    float4 c = rsUnpackColor8888(*v_in);
    float maxC = fmax(c.r, fmax(c.g, c.b));
    float minC = fmin(c.r, fmin(c.g, c.b));
    float l = (maxC + minC) / 2.f;
    float d = maxC - minC;
    if (d == 0.f) {
        *v_out = *v_in;
        return;
    }
    float s = l > 0.5f ? d / (2.f - maxC - minC) : d / (maxC + minC);
    float h;
    if (maxC == c.r) h = (c.g - c.b) / d + (c.g < c.b ? 6.f : 0.f);
    else if (maxC == c.g) h = (c.b - c.r) / d + 2.f;
    else h = (c.r - c.g) / d + 4.f;
    h = fract(h / 6.f + gHueFactor / 255.f);
    float q = l < 0.5f ? l * (1.f + s) : l + s - l * s;
    float p = 2.f * l - q;
    *v_out = rsPackColorTo8888(hue2rgb(p, q, h + 1.f / 3.f), hue2rgb(p, q, h), hue2rgb(p, q, h - 1.f / 3.f), c.a);
}

void filter() {
    rsForEach(gScript, gIn, gOut);
}
