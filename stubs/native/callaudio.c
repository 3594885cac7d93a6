/*
 * Stand-in for libcallaudio's Silero VAD: the same JNI calls over a frame-energy detector.
 * Weights blob (assets/silero_vad_16k_v6.bin), this stand-in's own format, one ASCII line:
 *   "CAVAD1 <frame samples> <floor dBFS> <ceiling dBFS>"
 * A frame's speech probability is its RMS level placed between floor (0) and ceiling (1).
 * Speech starts after min-speech seconds of frames at or above the threshold and ends after
 * min-silence seconds of frames below the negative threshold. Input: 16-bit mono at 16 kHz.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int frame; float floor_db, ceiling_db; } weights_t;

typedef struct {
  const weights_t *weights;
  float threshold, negative;
  long min_speech, min_silence;
  double energy;
  int filled, speaking;
  long speech_run, silence_run;
} vad_t;

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_ai_pelravel_otterbay_callaudio_SileroNative_##name

NATIVE(jlong, loadWeights)(JNIEnv *env, jclass cls, jobject buffer) {
  const char *blob = (*env)->GetDirectBufferAddress(env, buffer);
  jlong size = (*env)->GetDirectBufferCapacity(env, buffer);
  char line[64];
  weights_t w;
  if (blob == NULL || size <= 0) return 0;
  memcpy(line, blob, size < 63 ? size : 63);
  line[size < 63 ? size : 63] = 0;
  if (sscanf(line, "CAVAD1 %d %f %f", &w.frame, &w.floor_db, &w.ceiling_db) != 3) return 0;
  if (w.frame <= 0 || w.ceiling_db <= w.floor_db) return 0;
  weights_t *loaded = malloc(sizeof w);
  *loaded = w;
  return (jlong)(intptr_t)loaded;
}

NATIVE(jlong, create)(JNIEnv *env, jclass cls, jlong weights, jfloat threshold, jfloat negative,
                      jdouble min_speech_seconds, jdouble min_silence_seconds) {
  if (weights == 0) return 0;
  vad_t *vad = calloc(1, sizeof(vad_t));
  vad->weights = (const weights_t *)(intptr_t)weights;
  vad->threshold = threshold;
  vad->negative = negative;
  vad->min_speech = (long)(min_speech_seconds * 16000);
  vad->min_silence = (long)(min_silence_seconds * 16000);
  return (jlong)(intptr_t)vad;
}

NATIVE(void, free)(JNIEnv *env, jclass cls, jlong handle) {
  free((vad_t *)(intptr_t)handle);
}

NATIVE(void, reset)(JNIEnv *env, jclass cls, jlong handle) {
  vad_t *vad = (vad_t *)(intptr_t)handle;
  vad->energy = 0;
  vad->filled = vad->speaking = 0;
  vad->speech_run = vad->silence_run = 0;
}

NATIVE(jboolean, push)(JNIEnv *env, jclass cls, jlong handle, jobject samples, jint count) {
  vad_t *vad = (vad_t *)(intptr_t)handle;
  const int16_t *pcm = (*env)->GetDirectBufferAddress(env, samples);
  const weights_t *w = vad->weights;
  if (pcm == NULL || (jlong)count * 2 > (*env)->GetDirectBufferCapacity(env, samples)) return vad->speaking;
  for (jint i = 0; i < count; i++) {
    vad->energy += (double)pcm[i] * pcm[i];
    if (++vad->filled < w->frame) continue;
    double db = 20 * log10(sqrt(vad->energy / w->frame) / 32768 + 1e-9);
    float probability = fminf(1, fmaxf(0, (float)((db - w->floor_db) / (w->ceiling_db - w->floor_db))));
    if (probability >= vad->threshold) {
      vad->speech_run += w->frame;
      vad->silence_run = 0;
      if (vad->speech_run >= vad->min_speech) vad->speaking = 1;
    } else if (probability < vad->negative) {
      vad->silence_run += w->frame;
      vad->speech_run = 0;
      if (vad->silence_run >= vad->min_silence) vad->speaking = 0;
    }
    vad->energy = 0;
    vad->filled = 0;
  }
  return vad->speaking;
}
