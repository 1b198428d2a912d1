/*
 * JNI glue of com.braredex.chat.socket.Component.Audio.C.Speex (library "ShtAudio"):
 * narrowband Speex at 8000 Hz, one encoder and one decoder per process, against libspeex.
 */
#include <jni.h>
#include <string.h>
#include <speex/speex.h>

static int codec_open = 0;
static SpeexBits ebits, dbits;
static void *enc_state;
static void *dec_state;
static int enc_frame_size;
static int dec_frame_size;

JNIEXPORT jint JNICALL Java_com_braredex_chat_socket_Component_Audio_C_Speex_open
		(JNIEnv *env, jobject obj, jint compression)
{
	int tmp;

	if (codec_open++ != 0)
		return (jint) 0;

	speex_bits_init(&ebits);
	speex_bits_init(&dbits);

	enc_state = speex_encoder_init(&speex_nb_mode);
	dec_state = speex_decoder_init(&speex_nb_mode);
	tmp = compression;
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &tmp);
	speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &enc_frame_size);
	speex_decoder_ctl(dec_state, SPEEX_GET_FRAME_SIZE, &dec_frame_size);

	return (jint) 0;
}

JNIEXPORT jint JNICALL Java_com_braredex_chat_socket_Component_Audio_C_Speex_getFrameSize
		(JNIEnv *env, jobject obj)
{
	if (!codec_open)
		return 0;
	return (jint) enc_frame_size;
}

/* Encodes size samples of lin from offset, frame by frame, into one packet; returns its length. */
JNIEXPORT jint JNICALL Java_com_braredex_chat_socket_Component_Audio_C_Speex_encode
		(JNIEnv *env, jobject obj, jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
	jshort buffer[enc_frame_size > 0 ? enc_frame_size : 1];
	jsize out_len;
	int i, n, nbytes;

	if (!codec_open || size <= 0)
		return 0;

	out_len = (*env)->GetArrayLength(env, encoded);
	speex_bits_reset(&ebits);
	for (i = 0; i < size; i += enc_frame_size) {
		n = size - i < enc_frame_size ? size - i : enc_frame_size;
		memset(buffer, 0, sizeof(buffer));
		(*env)->GetShortArrayRegion(env, lin, offset + i, n, buffer);
		speex_encode_int(enc_state, buffer, &ebits);
	}

	nbytes = speex_bits_nbytes(&ebits);
	if (nbytes > out_len)
		return 0;
	{
		char output[nbytes > 0 ? nbytes : 1];
		nbytes = speex_bits_write(&ebits, output, nbytes);
		(*env)->SetByteArrayRegion(env, encoded, 0, nbytes, (jbyte *) output);
	}
	return (jint) nbytes;
}

/* Decodes one frame from the first size bytes of encoded into lin; returns the sample count. */
JNIEXPORT jint JNICALL Java_com_braredex_chat_socket_Component_Audio_C_Speex_decode
		(JNIEnv *env, jobject obj, jbyteArray encoded, jshortArray lin, jint size)
{
	jsize in_len, lin_len;
	int n;

	if (!codec_open || size <= 0)
		return 0;

	in_len = (*env)->GetArrayLength(env, encoded);
	lin_len = (*env)->GetArrayLength(env, lin);
	if (size > in_len)
		size = in_len;
	{
		jbyte buffer[size];
		spx_int16_t output[dec_frame_size];

		(*env)->GetByteArrayRegion(env, encoded, 0, size, buffer);
		speex_bits_read_from(&dbits, (char *) buffer, size);
		if (speex_decode_int(dec_state, &dbits, output) != 0)
			return 0;
		n = dec_frame_size < lin_len ? dec_frame_size : lin_len;
		(*env)->SetShortArrayRegion(env, lin, 0, n, output);
	}
	return (jint) n;
}

JNIEXPORT void JNICALL Java_com_braredex_chat_socket_Component_Audio_C_Speex_close
		(JNIEnv *env, jobject obj)
{
	if (--codec_open != 0)
		return;

	speex_bits_destroy(&ebits);
	speex_bits_destroy(&dbits);
	speex_decoder_destroy(dec_state);
	speex_encoder_destroy(enc_state);
}
