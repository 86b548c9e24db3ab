// Colour tone: tints each pixel toward gTone (per-channel weights) and sets its saturation.
#pragma version(1)
#pragma rs java_package_name(cn.cyviro.imagefilter.renderscript)

rs_allocation gIn;
rs_allocation gOut;
rs_script gScript;
float3 gTone = {1.f, 1.f, 1.f};
float gSaturation = 1.f;

void root(const uchar4 *v_in, uchar4 *v_out) {
    float4 c = rsUnpackColor8888(*v_in);
    float grey = dot(c.rgb, (float3){0.299f, 0.587f, 0.114f});
    float3 toned = mix(c.rgb, grey * gTone * 2.f, 0.5f);
    float3 result = mix((float3){grey, grey, grey}, toned, gSaturation * 2.f);
    *v_out = rsPackColorTo8888(clamp(result, 0.f, 1.f));
}

void filter() {
    rsForEach(gScript, gIn, gOut);
}
