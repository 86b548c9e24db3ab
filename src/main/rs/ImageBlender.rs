// Image blender: blends gIn2 over gIn1 by gBlendMode (0 normal, 1 multiply, 2 screen, 3 overlay,
// others lighten) with gMixture, inside a frame of gType (0 none, 1 rectangle, others ellipse) of
// gSize whose edge fades over gFeather.
#pragma version(1)
#pragma rs java_package_name(cn.cyviro.imagefilter.renderscript)

rs_allocation gIn1;
rs_allocation gIn2;
rs_allocation gOut;
rs_script gScript;
int gBlendMode = 3;
float gMixture = 0.9f;
uint32_t gType = 0;
float gFeather = 0.f;
float gSize = 0.5f;

static float3 blend(float3 a, float3 b) {
    switch (gBlendMode) {
        case 0: return b;
        case 1: return a * b;
        case 2: return 1.f - (1.f - a) * (1.f - b);
        case 3: return select(1.f - 2.f * (1.f - a) * (1.f - b), 2.f * a * b, isless(a, 0.5f));
        default: return fmax(a, b);
    }
}

void root(const uchar4 *v_in, uchar4 *v_out, uint32_t x, uint32_t y) {
    float3 a = rsUnpackColor8888(*v_in).rgb;
    float3 b = rsUnpackColor8888(rsGetElementAt_uchar4(gIn2, x, y)).rgb;
    float2 p = {x / (float)rsAllocationGetDimX(gIn1) - 0.5f, y / (float)rsAllocationGetDimY(gIn1) - 0.5f};
    float d = gType == 0 ? 0.f : (gType == 1 ? fmax(fabs(p.x), fabs(p.y)) : length(p)) * 2.f;
    float frame = 1.f - smoothstep(gSize, gSize + gFeather + 0.001f, d);
    *v_out = rsPackColorTo8888(mix(a, blend(a, b), gMixture * frame));
}

void filter() {
    rsForEach(gScript, gIn1, gOut);
}
