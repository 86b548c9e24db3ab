/*
 * Holds GLSL ES source for three vertex/fragment shader pairs plus the uniform, attribute and
 * varying names the app uses to feed them, and compiles a single shader stage on request. Each
 * vertex shader takes a 2D `vPosition`, sets z to 0 and w to 1, and multiplies by `uMVPMatrix`.
 * The image pair blends an effect into the source picture through a mask, while the solid-colour
 * pair draws a feathered white or black stroke. `loadShader` works on a single stage and returns
 * its handle, or 0 if compilation fails.
 */
package pics.phocus.ui

import android.opengl.GLES20
import android.util.Log

/**
 * Singleton, so the shader strings, name constants and program handles below are shared by every
 * caller.
 */
object ShaderTools {

    /**
     * Passes the vertex texture coordinate through unchanged as `v_texCoord` for `fsEasyImage` to
     * sample.
     */
    const val vsEasyImage = """
		uniform mat4 uMVPMatrix;
		attribute vec2 vPosition;
		attribute vec2 a_texCoord;
        varying vec2 v_texCoord;
		void main() {
			vec4 pos = vec4(vPosition, 0, 1);
			gl_Position = uMVPMatrix * pos;
			v_texCoord = a_texCoord;
		}
		"""

    /**
     * Copies `sourceTexture` to the screen with no processing, using the same `v_texCoord` varying
     * that `vsEasyImage` writes.
     */
    const val fsEasyImage = """
		precision mediump float;
		varying vec2 v_texCoord;
		uniform sampler2D sourceTexture;
		void main() {
			vec4 colorSource = texture2D(sourceTexture, v_texCoord);
			gl_FragColor = colorSource;
		}
		"""

    /**
     * Also writes `v_pos_fragment`, the position before the MVP transform. This lets `fsImage`
     * compare each fragment against `u_highlight_point` in the same coordinates as the vertex data
     * rather than in screen space.
     */
    const val vsImage = """
		uniform mat4 uMVPMatrix;
        attribute vec2 vPosition;
		attribute vec2 a_texCoord;
        varying vec2 v_texCoord;
		varying vec4 v_pos_fragment;
        void main() {
			vec4 pos = vec4(vPosition, 0, 1);
			v_pos_fragment = pos;
            gl_Position = uMVPMatrix * pos;
            v_texCoord = a_texCoord;
        }
		"""

    /**
     * `main` first remaps the mask: `mask*u_binaryMixture + (1-mask)*(1-u_binaryMixture)` keeps it
     * when the uniform is 1 and inverts it when it is 0 (mask 0.8 becomes 0.2). It then picks one
     * effect by `u_processingType` and mixes it as `mask*effect + source*(1-mask)`. Any unmatched
     * type instead blends `processedTexture` weighted by `mask*u_intensity`, so mask 1 and
     * intensity 0.5 give a half-and-half mix. Finally, fragments closer than
     * `0.85*u_highlight_radius` are multiplied by an orange tint, and those in the ring out to the
     * full radius get orange added. With radius 1, a distance of 0.9 falls in the ring.
     */
    const val fsImage = """
		precision mediump float;
		varying vec2 v_texCoord;
		varying vec4 v_pos_fragment;
		uniform sampler2D sourceTexture;
		uniform sampler2D processedTexture;
		uniform sampler2D frameTexture;
		uniform float u_binaryMixture;
		uniform float u_intensity;
		uniform int u_processingType;
		uniform float u_width;
		uniform float u_height;
		uniform vec2 u_highlight_point;
		uniform float u_highlight_radius;

		#define GOLDEN_ANGLE 2.39996
		#define ITERATIONS 50

		mat2 rot = mat2(cos(GOLDEN_ANGLE), sin(GOLDEN_ANGLE), -sin(GOLDEN_ANGLE), cos(GOLDEN_ANGLE));

		float greyScale(in vec3 col)
		{
		    return dot(col, vec3(0.3, 0.59, 0.11));
		}

		float overlay(in float s, in float d )
		{
			return (d < 0.5) ? 2.0 * s * d : 1.0 - 2.0 * (1.0 - s) * (1.0 - d);
		}

		vec3 overlay(in vec3 s, in vec3 d )
		{
			vec3 c;
			c.x = overlay(s.x,d.x);
			c.y = overlay(s.y,d.y);
			c.z = overlay(s.z,d.z);
			return c;
		}

		mat3 saturationMatrix( float saturation ) {
		    vec3 luminance = vec3( 0.3086, 0.6094, 0.0820 );
		    float oneMinusSat = 1.0 - saturation;
		    vec3 red = vec3( luminance.x * oneMinusSat );
		    red.r += saturation;

		    vec3 green = vec3( luminance.y * oneMinusSat );
		    green.g += saturation;

		    vec3 blue = vec3( luminance.z * oneMinusSat );
		    blue.b += saturation;

		    return mat3(red, green, blue);
		}

		void levels(inout vec3 col, in vec3 inleft, in vec3 inright, in vec3 outleft, in vec3 outright) {
		    col = clamp(col, inleft, inright);
		    col = (col - inleft) / (inright - inleft);
		    col = outleft + col * (outright - outleft);
		}

		void brightnessAdjust( inout vec3 color, in float b) {
		    color += b;
		}

		void contrastAdjust( inout vec3 color, in float c) {
		    float t = 0.5 - c * 0.5;
		    color = color * c + t;
		}

		vec3 colorBurn(in vec3 s, in vec3 d )
		{
			return 1.0 - (1.0 - d) / s;
		}

		vec4 brannan(vec4 colo, float intensity) {
		    vec3 col = colo.rgb;
		    vec3 grey = vec3(greyScale(col));
		    col = saturationMatrix(0.6) * col;
		    grey = overlay(grey, col);
		    col = mix(grey, col, 1.7 - intensity);
		    levels(col, vec3(0., 0., 0.) / 255., vec3(228., 255., 239.) / 255.,
		                vec3(23., 3., 12.) / 255., vec3(255.) / 255.);
		    brightnessAdjust(col, -0.02);
		    contrastAdjust(col, 1.05);
		    float tintFacR = intensity * 10.0;
		    float tintFacG = intensity * 20.0;
		    float tintFacB = intensity * 15.0;
		    vec3 tint = vec3(210. + tintFacR, 220. + tintFacG, 200. + tintFacB) / 255.;
		    levels(col, vec3(0., 0., 0.) / 255., vec3(255., 224., 255.) / 255.,
		                 vec3(9., 20., 18.) / 255., vec3(255.) / 255.);
		    col = pow(col, vec3(0.91, 0.91, 0.91*0.94));
		    brightnessAdjust(col, 0.02);
		    contrastAdjust(col, 1.35);
		    col = tint * col;
		    return vec4(col,1.0);
		}

		vec4 earlybird(vec4 colo, vec2 uv, float intensity) {
			vec3 col = colo.rgb;
			vec2 coord = uv.xy;
		    vec3 gradient = vec3(pow(1.0 - length(coord * 0.4), 0.9) * 1.2);
		    vec3 grey = vec3(184./255.);
		    float tintFacR = intensity * 25.0;
		    float tintFacG = intensity * 50.0;
		    float tintFacB = intensity * 85.0;
		    vec3 tint = vec3(202. + tintFacR, 193. + tintFacG, 163. + tintFacB) / 255.;
		    col = saturationMatrix(0.68) * col;
		    levels(col, vec3(0.), vec3(1.0),
		                vec3(27.,0.,0.) / 255., vec3(255.) / 255.);
		    col = pow(col, vec3(1.19));
		    brightnessAdjust(col, 0.13);
		    contrastAdjust(col, 1.05);
		    float satFac = intensity / 2.0;
		    col = saturationMatrix(0.3 + satFac) * col;
		    levels(col, vec3(0.), vec3(235./255.),
		                vec3(0.,0.,0.) / 255., vec3(255.) / 255.);

		    col = mix(tint * col, col, gradient);
		    col = colorBurn(grey, col);
		    return vec4(col,1.0);
		}

		vec4 bokeh(sampler2D tex, vec2 uv, float radius)
		{
			vec3 acc = vec3(0.0), div = acc;
		    float r = 1.0;
		    vec2 vangle = vec2(0.0,radius*0.01 / sqrt(float(ITERATIONS)));

			for (int j = 0; j < ITERATIONS; j++)
		    {
		        // the approx increase in the scale of sqrt(0, 1, 2, 3...)
		        r += 1.0 / r;
			    vangle = rot * vangle;
		        vec3 col = texture2D(tex, uv + (r-1.0) * vangle).xyz; /// ... Sample the image
		        col = col * col * 1.8; // ... Contrast it for better highlights - leave this out elsewhere.
				vec3 _bokeh = pow(col, vec3(4.0));
				acc += col * _bokeh;
				div += _bokeh;
			}
			return vec4(acc / max(div, vec3(1e-4)), 1.0);
		}

		float hue2rgb(float v1, float v2, float vHue) {
			if (vHue < 0.0) {
                vHue += 1.0;
            }
            if (vHue > 1.0) {
                vHue -= 1.0;
            }
            if ((6.0 * vHue) < 1.0) {
                return (v1 + (v2 - v1) * 6.0 * vHue);
            }
		    if ((2.0 * vHue) < 1.0) {
                return v2;
            }
		    if ((3.0 * vHue) < 2.0) {
                return (v1 + (v2 - v1) * ((2.0 / 3.0) - vHue) * 6.0);
            }
		    return v1;
		}

		vec3 hsl2rgb(vec3 hsl) {
			vec3 rgb;
		    if (hsl.y == 0.0) {
		        // gray values
		        rgb.r = hsl.z;
		        rgb.g = hsl.z;
		        rgb.b = hsl.z;
		    } else {
		        float v1, v2;
		        float hue = hsl.x / 360.0;

		        v2 = (hsl.z < 0.5) ? (hsl.z * (1.0 + hsl.y)) : ((hsl.z + hsl.y) - (hsl.z * hsl.y));
		        v1 = 2.0 * hsl.z - v2;

		        rgb.r = hue2rgb(v1, v2, hue + (1.0 / 3.0));
		        rgb.g = hue2rgb(v1, v2, hue);
		        rgb.b = hue2rgb(v1, v2, hue - (1.0 / 3.0));
		    }
		    return rgb;
		}

		vec3 rgb2hsl(vec3 rgb) {
			vec3 hsl;

		    float minVal = min(min(rgb.r, rgb.g), rgb.b);
		    float maxVal = max(max(rgb.r, rgb.g), rgb.b);
		    float deltaVal = maxVal - minVal;

		    // get luminance value
		    hsl.z = (maxVal + minVal) / 2.0;

		    if (deltaVal == 0.0) {
		        // gray color
		        hsl.x = 0.0;
		        hsl.y = 0.0;
		    } else {
		        // get saturation value
		        hsl.y = (hsl.z < 0.5) ? (deltaVal / (maxVal + minVal)) : (deltaVal / (2.0 - maxVal - minVal));

		        // get hue value
		        float del_r = (((maxVal - rgb.r) / 6.0) + (deltaVal / 2.0)) / deltaVal;
		        float del_g = (((maxVal - rgb.g) / 6.0) + (deltaVal / 2.0)) / deltaVal;
		        float del_b = (((maxVal - rgb.b) / 6.0) + (deltaVal / 2.0)) / deltaVal;
		        float hue;

		        if (rgb.r == maxVal) {
		            hue = del_b - del_g;
		        } else if (rgb.g == maxVal) {
		            hue = (1.0 / 3.0) + del_r - del_b;
		        } else {
		            hue = (2.0 / 3.0) + del_g - del_r;
		        }

		        // correct hue if needed
		        if (hue < 0.0) {
		            hue += 1.0;
		        }

		        if (hue > 1.0) {
		            hue -= 1.0;
		        }

		        hsl.x = hue * 360.0;
		    }

		    return hsl;
		}

		vec4 vhs(vec4 inputColor, vec2 coord) {
			vec2 uv = vec2(coord);

			vec3 oricol = texture2D(sourceTexture, vec2(coord.x, coord.y)).xyz;
			vec3 col;

			// tv
			col.r = texture2D(sourceTexture, vec2(uv.x + 0.003, uv.y)).x;
			col.g = texture2D(sourceTexture, vec2(uv.x, uv.y)).y;
			col.b = texture2D(sourceTexture, vec2(uv.x - 0.003, uv.y)).z;

			col = clamp(col * 0.5 + 0.5 * col * col * 1.2, 0.0, 1.0);

			// vignette
            col *= 0.5 + 0.5 * 16.0 * uv.x * uv.y * (1.0 - uv.x) * (1.0 - uv.y);

			// color
			 float hue = u_intensity * 360.0;
            col *= hsl2rgb(vec3(hue, 0.4, 0.9)) * 1.5;

			 col *= 0.9 + 0.1 * sin(100.0 * u_intensity + uv.y * 850.0);

			return vec4(col, 1.0);
		}

		vec4 colortone(vec4 inputColor, float intensity) {
			vec3 col = inputColor.rgb;
			float hue = u_intensity * 360.0;
            col *= hsl2rgb(vec3(hue, 0.4, 0.9)) * 1.5;
			return vec4(col, 1.0);
		}

		vec4 pixelation(sampler2D tex, vec2 uv, float intensity, float w, float h) {
			vec4 result;
			if (intensity < 0.05) {
				result = texture2D(tex, uv);
			}
			else {
				float pixelSize = intensity * w * 0.1;
				float dx = pixelSize * (1.0 / w);
				float dy = pixelSize * (1.0 / h);
				result = texture2D(tex, vec2(dx * floor(uv.x / dx), dy * floor(uv.y / dy)));
			}
			return result;
		}

		vec4 smooth_threshold(vec4 inputColor, float intensity) {
			float gray = dot(inputColor.rgb, vec3(0.299, 0.587, 0.114));
			return vec4(vec3(smoothstep(intensity - 0.1, intensity + 0.1, gray)), 1.0);
		}

		void main() {
			vec4 colorProcessed = texture2D(processedTexture, v_texCoord);
			vec4 colorSource = texture2D(sourceTexture, v_texCoord);


			vec4 colorMask = texture2D(frameTexture, v_texCoord);

			vec4 colorCenterHighlight = vec4(0.98, 0.66, 0.15, 1.0);
			vec4 colorHighlight = vec4(1.0, 0.5, 0.0, 1.0);

			colorMask = colorMask * u_binaryMixture + (1.0 - colorMask) * (1.0 - u_binaryMixture);

			vec4 result;
			if (u_processingType == 1) {
				result = colorMask * pixelation(sourceTexture, v_texCoord, u_intensity * 0.5, u_width, u_height) + colorSource * (1.0 - colorMask);
			}
			else if (u_processingType == 2) {
				result = colorMask * vhs(colorSource, v_texCoord) + colorSource * (1.0 - colorMask);
			}
			else if (u_processingType == 6) {
				result = colorMask * smooth_threshold(colorSource, (u_intensity * 0.3) + 0.35) + colorSource * (1.0 - colorMask);
			}
			else if (u_processingType == 5) {
				result = colorMask * bokeh(sourceTexture, v_texCoord, u_intensity * 1.0) + colorSource * (1.0 - colorMask);
			}
			else if (u_processingType == 4) {
				result = colorMask * colortone(colorSource, u_intensity) + colorSource * (1.0 - colorMask);
			}
			else if (u_processingType == 7) {
				result = colorMask * earlybird(colorSource, v_texCoord, u_intensity) + colorSource * (1.0 - colorMask);
			}
			else if (u_processingType == 8) {
				result = colorMask * brannan(colorSource, u_intensity) + colorSource * (1.0 - colorMask);
			}
			else {
				result = colorMask * u_intensity * colorProcessed + colorSource * (1.0 - colorMask * u_intensity);
			}

			float distanceToHighlight = distance(v_pos_fragment.xy, u_highlight_point);

			if (distanceToHighlight < u_highlight_radius * 0.85)
				gl_FragColor = result * colorCenterHighlight;
			else if (distanceToHighlight < u_highlight_radius)
				gl_FragColor = result + colorHighlight;
			else
				gl_FragColor = result;
		}
		"""

    /**
     * Forwards the per-vertex `a_delta` to the fragment stage, where its interpolated magnitude
     * controls edge softness.
     */
    const val vsSolidColor = """
		uniform mat4 uMVPMatrix;
		attribute vec2 vPosition;
		attribute float a_delta;
        varying float v_delta;
		void main() {
			vec4 pos = vec4(vPosition, 0, 1);
			gl_Position = uMVPMatrix * pos;
			v_delta = a_delta;
		}
		"""

    /**
     * Alpha is `1-|v_delta|`. It becomes 1 above `u_feather`, 0 below 0.05, and a linear ramp in
     * between, so `u_feather` must exceed 0.05. With `u_feather` 0.5 and delta 0.7, feather is
     * 0.3, which maps to (0.3-0.05)/0.45 ≈ 0.56. When `u_eraser` is 1 the colour is black instead
     * of white.
     */
    const val fsSolidColor = """
		precision mediump float;
		varying float v_delta;
		uniform float u_feather;
		uniform int u_eraser;
		void main() {
			float feather = 1.0 - abs(v_delta);

			if (feather > u_feather) {
				feather = 1.0;
			}
			else if (feather < 0.05) {
				feather = 0.0;
			}
			else {
				feather = (feather - 0.05) / (u_feather - 0.05);
			}

			if (u_eraser == 1) {
				gl_FragColor = vec4(0.0, 0.0, 0.0, feather);
			}
			else {
				gl_FragColor = vec4(1.0, 1.0, 1.0, feather);
			}
		}
		"""

    /**
     * These values must match the branches in `fsImage`'s `main`. Type 3 has no branch, so it
     * falls to the default `processedTexture` blend, as do 0 and any other unlisted value. The
     * `u_intensity` input mapping differs per effect: pixelate halves it, and smooth threshold
     * uses `0.35 + 0.3*u_intensity` (0.35 to 0.65 over the range 0 to 1).
     */
    const val PROCESSING_NONE = 0
    const val PROCESSING_PIXELATE = 1
    const val PROCESSING_VHS = 2
    const val PROCESSING_COLORTONE = 4
    const val PROCESSING_BOKEH = 5
    const val PROCESSING_SMOOTH_THRESHOLD = 6
    const val PROCESSING_EARLYBIRD = 7
    const val PROCESSING_BRANNAN = 8

    /**
     * Each string below equals an identifier in the shader sources above. In GL, looking up a name
     * that a linked program lacks, or that the compiler dropped as inactive, yields location -1.
     */
    const val matrixVar = "uMVPMatrix"

    const val positionVar = "vPosition"
    const val deltaVar = "a_delta"
    /**
     * Names ending in Fragment, plus `v_delta`, are varyings. They carry data from vertex to
     * fragment stage and are never set from the app.
     */
    const val deltaFragmentVar = "v_delta"

    /**
     * `frameTexture` is the mask sampled in `fsImage`, and `u_binaryMixture` chooses whether that
     * mask is used as is or inverted.
     */
    const val frameTextureVar = "frameTexture"
    const val sourceTextureVar = "sourceTexture"
    const val processedTextureVar = "processedTexture"
    const val binaryMixtureVar = "u_binaryMixture"

    /**
     * `u_intensity` is read both through function parameters and directly inside `vhs` and
     * `colortone`, where it sets the hue as `u_intensity*360` degrees.
     */
    const val intensityVar = "u_intensity"
    const val processingTypeVar = "u_processingType"

    /**
     * The highlight point is compared with the untransformed `v_pos_fragment`, so it must be given
     * in the same coordinates as `vPosition`, not in pixels.
     */
    const val highlightPointVar = "u_highlight_point"
    const val highlightRadiusVar = "u_highlight_radius"
    const val posFragmentVar = "v_pos_fragment"

    /**
     * `u_eraser` is an int compared with 1, so any other value draws white. `u_feather` should lie
     * above 0.05 (see `fsSolidColor`).
     */
    const val eraserModeVar = "u_eraser"
    const val featherVar = "u_feather"
    /**
     * In pixelation, width sets the block size and height rescales it so blocks stay square in
     * pixels. With w=1000, h=2000 and intensity 0.5, blocks are 50 px, giving dx=0.05 and
     * dy=0.025.
     */
    const val widthVar = "u_width"
    const val heightVar = "u_height"

    /**
     * `a_texCoord` is the per-vertex attribute in both image vertex shaders, and `v_texCoord` is
     * the varying all image fragment shaders sample with.
     */
    const val texCoordVar = "a_texCoord"
    const val texCoordFragment = "v_texCoord"

    /**
     * These hold linked program handles and start at 0, which GL treats as no program.
     */
    var spSolidColor = 0
    var spImage = 0
    var spEasyImage = 0

    /**
     * Creates and compiles one stage, where `type` is `GL_VERTEX_SHADER` or `GL_FRAGMENT_SHADER`.
     * Like every GLES20 call, it needs a GL context current on the calling thread. It returns the
     * shader handle, or 0 if compilation fails, so callers must check for 0 before attaching.
     */
    fun loadShader(type: Int, shaderCode: String): Int {
        // `var` because the handle is replaced with 0 on failure.
        var shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)

        // Get the compilation status.
        val compileStatus = IntArray(1)
        // GL writes the status into element 0 of a one-element array. A value of 0 means
        // compilation failed.
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            // The info log fetched below holds the compiler's error text. It must be read before
            // `glDeleteShader` releases the object.
            Log.d("VOC", "not complie")
            Log.e("VOC", "Could not compile shader")
            Log.e("VOC", GLES20.glGetShaderInfoLog(shader))
            // Deleting the failed shader frees its GL object. Setting the handle to 0 then makes
            // the failure visible to the caller.
            GLES20.glDeleteShader(shader)
            shader = 0

            Log.e("VOC", "Could not compile shader 2")
        }



        // Either a compiled shader ready for `glAttachShader`, or 0 after a failed compile.
        return shader
    }
}
