/*
 * vp9_decoding: the native side of com.lantarex.android.common.android.screensharing.decoding.Vp9Decoder,
 * on libvpx. A handle is a libvpx VP9 decoder context. Each call decodes one frame of the shared screen
 * (frameWidth x frameHeight) and hands back the region regionX, regionY, regionWidth x regionHeight of the
 * decoded picture as ARGB pixels (alpha 0xFF), row by row, regionWidth a row, as ReplyFrame holds them.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#include <vpx/vpx_decoder.h>
#include <vpx/vp8dx.h>

static inline int clamp255(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* One pixel from Y, U, V (BT.601, studio range, as vpxenc takes its I420 input) to ARGB. */
static inline jint toArgb(int y, int u, int v)
{
	int c = 298 * (y - 16) + 128;
	int d = u - 128;
	int e = v - 128;
	int r = clamp255((c + 409 * e) >> 8);
	int g = clamp255((c - 100 * d - 208 * e) >> 8);
	int b = clamp255((c + 516 * d) >> 8);

	return (jint) (0xFF000000u | ((unsigned) r << 16) | ((unsigned) g << 8) | (unsigned) b);
}

JNIEXPORT jlong JNICALL Java_com_lantarex_android_common_android_screensharing_decoding_Vp9Decoder_nativeInit(JNIEnv *env, jclass cls, jint width, jint height)
{
	vpx_codec_dec_cfg_t cfg = { 0, (unsigned int) width, (unsigned int) height };
	vpx_codec_ctx_t *codec = calloc(1, sizeof(vpx_codec_ctx_t));

	if (codec == NULL || vpx_codec_dec_init(codec, vpx_codec_vp9_dx(), &cfg, 0) != VPX_CODEC_OK) {
		free(codec);
		return 0;
	}

	return (jlong) (intptr_t) codec;
}

JNIEXPORT void JNICALL Java_com_lantarex_android_common_android_screensharing_decoding_Vp9Decoder_nativeDecode(JNIEnv *env, jclass cls, jlong handle, jbyteArray data, jint dataLen, jint frameWidth, jint frameHeight, jintArray frame, jint regionX, jint regionY, jint regionWidth, jint regionHeight)
{
	vpx_codec_ctx_t *codec = (vpx_codec_ctx_t *) (intptr_t) handle;
	vpx_codec_iter_t iter = NULL;
	vpx_image_t *img, *last = NULL;
	jbyte *bytes;
	jint *pixels;
	vpx_codec_err_t err;
	int width, height, row, col;

	if (codec == NULL) {
		return;
	}

	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	err = vpx_codec_decode(codec, (const uint8_t *) bytes, (unsigned int) dataLen, NULL, 0);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);

	if (err != VPX_CODEC_OK) {
		return;
	}

	while ((img = vpx_codec_get_frame(codec, &iter)) != NULL) {
		last = img;
	}

	/* no picture (a frame not to be shown), or one of more than 8 bits a sample: the region stays as it is */
	if (last == NULL || (last->fmt & VPX_IMG_FMT_HIGHBITDEPTH)) {
		return;
	}

	/* the region, within the decoded picture (the frame, frameWidth x frameHeight, as the stream says) */
	width = regionWidth;
	height = regionHeight;

	if (regionX + width > (int) last->d_w) {
		width = (int) last->d_w - regionX;
	}
	if (regionY + height > (int) last->d_h) {
		height = (int) last->d_h - regionY;
	}

	if (regionX < 0 || regionY < 0 || width <= 0 || height <= 0) {
		return;
	}

	pixels = (*env)->GetIntArrayElements(env, frame, NULL);

	for (row = 0; row < height; row++) {
		int y = regionY + row;
		const uint8_t *lineY = last->planes[VPX_PLANE_Y] + (size_t) y * last->stride[VPX_PLANE_Y];
		const uint8_t *lineU = last->planes[VPX_PLANE_U] + (size_t) (y >> last->y_chroma_shift) * last->stride[VPX_PLANE_U];
		const uint8_t *lineV = last->planes[VPX_PLANE_V] + (size_t) (y >> last->y_chroma_shift) * last->stride[VPX_PLANE_V];
		jint *out = pixels + (size_t) row * regionWidth;

		for (col = 0; col < width; col++) {
			int x = regionX + col;
			int cx = x >> last->x_chroma_shift;

			out[col] = toArgb(lineY[x], lineU[cx], lineV[cx]);
		}
	}

	(*env)->ReleaseIntArrayElements(env, frame, pixels, 0);
}

JNIEXPORT void JNICALL Java_com_lantarex_android_common_android_screensharing_decoding_Vp9Decoder_nativeClose(JNIEnv *env, jclass cls, jlong handle)
{
	vpx_codec_ctx_t *codec = (vpx_codec_ctx_t *) (intptr_t) handle;

	vpx_codec_destroy(codec);
	free(codec);
}
