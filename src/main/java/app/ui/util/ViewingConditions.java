/*
 * Holds CAM16 viewing parameters as immutable fields. The static initializer derives the shared
 * instance step by step: it finds the adapting luminance, then the degree of adaptation and the
 * per-channel discount factors. Next come the luminance-level adaptation factor and the background
 * induction terms, and last the adapted white response.
 */
package app.ui.util;

import androidx.core.content.res.CamUtils;

/**
 * CAM16 viewing-condition constants; DEFAULT is derived once from the white point and background
 * luminance in CamUtils.
 */
public final class ViewingConditions {
    public static final ViewingConditions DEFAULT;

    public final float aw;
    public final float c;
    public final float fl;
    public final float flRoot;
    public final float n;
    public final float nbb;
    public final float nc;
    public final float ncb;
    public final float[] rgbD;
    public final float z;

    static {
        float[] whitePoint = CamUtils.WHITE_POINT_D65;
        // Adapting luminance is the Y of L* 50 scaled as in the CAM16 adapting-luminance formula.
        float adaptingLuminance = (float) (CamUtils
                .yFromLStar(50.0f) * 63.66197723675813 / 100.0);
        float[][] m = CamUtils.XYZ_TO_CAM16RGB;
        // rW, gW and bW are the white point taken into CAM16 RGB, each one a matrix row multiplied
        // by the XYZ white.
        float rW = (m[0][2] * whitePoint[2]) + ((m[0][1] * whitePoint[1])
                + (m[0][0] * whitePoint[0]));
        float gW = (m[1][2] * whitePoint[2]) + ((m[1][1] * whitePoint[1])
                + (m[1][0] * whitePoint[0]));
        float bW = (m[2][2] * whitePoint[2]) + ((m[2][1] * whitePoint[1])
                + (m[2][0] * whitePoint[0]));
        float f = 1.0f;
        float c = 0.69f;
        float f2 = 0.9f;
        // With f fixed at 1.0, which is at least 0.9, c2 resolves to 0.69.
        float c2 = f >= f2 ? c : 0.655f;
        // Degree of adaptation D, clamped below to the range 0 to 1.
        float dRgb = ((1.0f - ((1.0f / 3.6f) * ((float) Math.exp(((-adaptingLuminance) - 42.0f) / 92.0f)))) * f);
        if (dRgb > 1.0f) {
            dRgb = 1.0f;
        } else if (dRgb < 0.0f) {
            dRgb = 0.0f;
        }
        float dRgb2 = dRgb;
        float rgbDy = (100.0f / rW) * dRgb2;
        // Each channel factor is D·100/channelWhite + 1 − D, so at D = 1 the white maps to 100 in
        // every channel.
        float rgbDr = rgbDy + f - dRgb2;
        float rgbDg = (((100.0f / gW) * dRgb2) + f - dRgb2);
        float rgbDb = (((100.0f / bW) * dRgb2) + f - dRgb2);
        float[] rgbD = new float[]{rgbDr, rgbDg, rgbDb};
        // k = 1/(5·La + 1) and FL = k⁴·La + 0.1·(1 − k⁴)²·∛(5·La).
        float v17 = 1.0f / (((adaptingLuminance * 5.0f) + 1.0f));
        float pow2 = v17 * v17 * v17 * v17;
        float subResult = 1.0f - pow2;
        float pow = pow2 * adaptingLuminance + 0.1f * subResult * subResult * ((float) Math.cbrt(adaptingLuminance * 5.0));
        // n is background Y over white Y, and it yields z = 1.48 + √n and nbb = ncb = 0.725/n^0.2.
        float n = CamUtils.yFromLStar(50.0f) / whitePoint[1];
        float z = ((float) Math.sqrt(n)) + 1.48f;
        float ncb = 0.725f / ((float) Math.pow(n, 0.2d));
        float nbb = ncb;
        // The white is discounted and scaled by FL, raised to 0.42, then compressed as 400x/(x +
        // 27.13).
        float[] adaptedRgb = new float[]{(float) Math.pow(((rgbDr * pow) * rW) / 100.0d, 0.42d), (float) Math.pow(((rgbDg
                * pow)
                * gW)
                / 100.0d, 0.42d), (float) Math.pow(((rgbDb * pow) * bW) / 100.0d, 0.42d)};
        float r = (400.0f * adaptedRgb[0]) / (adaptedRgb[0] + 27.13f);
        float g = (400.0f * adaptedRgb[1]) / (adaptedRgb[1] + 27.13f);
        float b = (400.0f * adaptedRgb[2]) / (adaptedRgb[2] + 27.13f);
        // The constructor's argument order is n, aw, nbb, ncb, c, nc, rgbD, fl, flRoot, z. Here aw
        // = (2R + G + 0.05B)·nbb, nc is 1.0 and flRoot = FL^0.25.
        DEFAULT = new ViewingConditions(n, ((r * 2.0f) + g + (b * 0.05f)) * ncb, nbb, nbb, c2, 1.0f, rgbD, pow, (float) Math.pow((double) pow, 0.25d), z);
    }

    public ViewingConditions(float n, float aw, float nbb, float ncb, float c, float nc, float[] rgbD, float fl, float flRoot, float z) {
        this.n = n;
        this.aw = aw;
        this.nbb = nbb;
        this.ncb = ncb;
        this.c = c;
        this.nc = nc;
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }
}
