// Illusion: two sine mappings of brightness; each scales the pixel by amount, shifts it by offset
// and weights R, G, B by its intensities, and the two results are averaged.
#pragma version(1)
#pragma rs java_package_name(cn.cyviro.imagefilter.renderscript)

rs_allocation gIn;
rs_allocation gOut;
rs_script gScript;
float gAmount = 1.f;
float gOffset = 0.f;
float gIntensityR = 1.f;
float gIntensityG = 1.f;
float gIntensityB = 1.f;
float gAmount2 = 1.f;
float gOffset2 = 0.f;
float gIntensityR2 = 1.f;
float gIntensityG2 = 1.f;
float gIntensityB2 = 1.f;

static float3 mapping(float3 c, float amount, float offset, float3 intensity) {
    return (sin(c * amount * M_PI + offset) * 0.5f + 0.5f) * intensity;
}

void root(const uchar4 *v_in, uchar4 *v_out) {
    float4 c = rsUnpackColor8888(*v_in);
    float3 first = mapping(c.rgb, gAmount, gOffset, (float3){gIntensityR, gIntensityG, gIntensityB});
    float3 second = mapping(c.rgb, gAmount2, gOffset2, (float3){gIntensityR2, gIntensityG2, gIntensityB2});
    *v_out = rsPackColorTo8888(clamp((first + second) * 0.5f, 0.f, 1.f));
}

void filter() {
    rsForEach(gScript, gIn, gOut);
}
