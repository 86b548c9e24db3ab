// Lookup: each channel times its factor plus its constant, mixed with the source by gIntensity.
#pragma version(1)
#pragma rs java_package_name(cn.cyviro.imagefilter.renderscript)

rs_allocation gIn;
rs_allocation gOut;
rs_script gScript;
float gRed = 1.f;
float gGreen = 0.f;
float gBlue = 0.f;
float gRedConstant = 0.f;
float gGreenConstant = 0.f;
float gBlueConstant = 0.f;
float gIntensity = 1.f;

void root(const uchar4 *v_in, uchar4 *v_out) {
    float4 c = rsUnpackColor8888(*v_in);
    float3 mapped = c.rgb * (float3){gRed, gGreen, gBlue} + (float3){gRedConstant, gGreenConstant, gBlueConstant};
    *v_out = rsPackColorTo8888(clamp(mix(c.rgb, mapped, gIntensity), 0.f, 1.f));
}

void filter() {
    rsForEach(gScript, gIn, gOut);
}
