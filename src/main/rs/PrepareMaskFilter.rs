// Prepare mask: turns the server's mask (light where the subject is) into an opaque grey mask of its
// brightness, in place (it is saved as JPEG, which keeps no alpha).
#pragma version(1)
#pragma rs java_package_name(cn.cyviro.imagefilter.renderscript)

rs_allocation gMask;
rs_script gScript;

void root(const uchar4 *v_in, uchar4 *v_out) {
    float4 c = rsUnpackColor8888(*v_in);
    float v = dot(c.rgb, (float3){0.299f, 0.587f, 0.114f});
    *v_out = rsPackColorTo8888(v, v, v, 1.f);
}

void filter() {
    rsForEach(gScript, gMask, gMask);
}
