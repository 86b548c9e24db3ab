// Gaussian blur of radius gPadding and deviation gSigma: the image is copied with edge padding into
// gImageWithPaddingBuffer (RGB floats), blurred horizontally into gTempBuffer, then vertically.
#pragma version(1)
#pragma rs java_package_name(cn.cyviro.imagefilter.renderscript)

rs_allocation gIn;
rs_allocation gOut;
rs_script gScript;
int gPadding = 3;
float gSigma = 0.75f;
float *gImageWithPaddingBuffer;
float *gTempBuffer;

static int width;
static int height;

static float weight(int d) {
    return gSigma > 0.f ? exp(-(float)(d * d) / (2.f * gSigma * gSigma)) : (d == 0 ? 1.f : 0.f);
}

void root(const uchar4 *v_in, uchar4 *v_out, uint32_t x, uint32_t y) {
    int stride = width + 2 * gPadding;
    float3 sum = 0.f;
    float total = 0.f;
    for (int d = -gPadding; d <= gPadding; d++) {
        int i = ((y + gPadding + d) * stride + x + gPadding) * 3;
        float w = weight(d);
        sum += (float3){gTempBuffer[i], gTempBuffer[i + 1], gTempBuffer[i + 2]} * w;
        total += w;
    }
    *v_out = rsPackColorTo8888(clamp(sum / total, 0.f, 1.f));
}

void filter() {
    width = rsAllocationGetDimX(gIn);
    height = rsAllocationGetDimY(gIn);
    int stride = width + 2 * gPadding;
    for (int y = 0; y < height + 2 * gPadding; y++) {
        for (int x = 0; x < stride; x++) {
            int sx = clamp(x - gPadding, 0, width - 1);
            int sy = clamp(y - gPadding, 0, height - 1);
            float4 c = rsUnpackColor8888(rsGetElementAt_uchar4(gIn, sx, sy));
            int i = (y * stride + x) * 3;
            gImageWithPaddingBuffer[i] = c.r;
            gImageWithPaddingBuffer[i + 1] = c.g;
            gImageWithPaddingBuffer[i + 2] = c.b;
        }
    }
    for (int y = 0; y < height + 2 * gPadding; y++) {
        for (int x = gPadding; x < width + gPadding; x++) {
            float3 sum = 0.f;
            float total = 0.f;
            for (int d = -gPadding; d <= gPadding; d++) {
                int i = (y * stride + x + d) * 3;
                float w = weight(d);
                sum += (float3){gImageWithPaddingBuffer[i], gImageWithPaddingBuffer[i + 1], gImageWithPaddingBuffer[i + 2]} * w;
                total += w;
            }
            int o = (y * stride + x) * 3;
            gTempBuffer[o] = sum.r / total;
            gTempBuffer[o + 1] = sum.g / total;
            gTempBuffer[o + 2] = sum.b / total;
        }
    }
    rsForEach(gScript, gIn, gOut);
}
