/* Stands in for the app's native libraries libffmpeg.so / libffmpegv6.so: each native the code calls
 * forwards to the static method of the same name in stubs.ffmpeg.Ffmpeg, which runs Debian's ffmpeg. */
#include <jni.h>

static jclass worker(JNIEnv *env)
{
	return (*env)->FindClass(env, "stubs/ffmpeg/Ffmpeg");
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig)
{
	return (*env)->GetStaticMethodID(env, worker(env), name, sig);
}

#define CALL(type, name, sig, ...) \
	(*env)->CallStatic##type##Method(env, worker(env), method(env, name, sig), ##__VA_ARGS__)

/* the video information natives that FfmpegApi, VideoTools and VideoToolsv6 declare alike */
#define VIDEO_INFO(cls) \
JNIEXPORT jint JNICALL Java_##cls##_getVideoInfo(JNIEnv *env, jclass c, jint w, jint h, jstring path, jobject bitmap) \
{ return CALL(Int, "getVideoInfo", "(IILjava/lang/String;Landroid/graphics/Bitmap;)I", w, h, path, bitmap); } \
JNIEXPORT jint JNICALL Java_##cls##_getVideoWidth(JNIEnv *env, jclass c) \
{ return CALL(Int, "getVideoWidth", "()I"); } \
JNIEXPORT jint JNICALL Java_##cls##_getVideoHeight(JNIEnv *env, jclass c) \
{ return CALL(Int, "getVideoHeight", "()I"); } \
JNIEXPORT jint JNICALL Java_##cls##_getBitrate(JNIEnv *env, jclass c) \
{ return CALL(Int, "getBitrate", "()I"); } \
JNIEXPORT jint JNICALL Java_##cls##_getFramerate(JNIEnv *env, jclass c) \
{ return CALL(Int, "getFramerate", "()I"); }

VIDEO_INFO(com_example_videoeditordemo_FfmpegApi)
VIDEO_INFO(org_melvetor_danmaku_player_VideoTools)
VIDEO_INFO(org_melvetor_danmaku_player_VideoToolsv6)

JNIEXPORT jintArray JNICALL Java_com_example_videoeditordemo_FfmpegApi_getVideoRealWidthHeight(JNIEnv *env, jclass c, jstring path)
{
	return CALL(Object, "getVideoRealWidthHeight", "(Ljava/lang/String;)[I", path);
}

/* the export engine com.example.videoeditordemo.MainActivity */
#define ENGINE(name) Java_com_example_videoeditordemo_MainActivity_##name

JNIEXPORT jint JNICALL ENGINE(nativeVideoTrimSplitMerging)(JNIEnv *env, jobject engine, jobject data)
{
	return CALL(Int, "nativeVideoTrimSplitMerging", "(Lorg/xvideo/videoeditor/database/SerializeEditData;)I", data);
}

JNIEXPORT jstring JNICALL ENGINE(nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim)(JNIEnv *env, jobject engine, jobject project)
{
	return CALL(Object, "nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim",
			"(Lorg/xvideo/videoeditor/database/ProjectDatabase;)Ljava/lang/String;", project);
}

JNIEXPORT jstring JNICALL ENGINE(nativePicConvertVideoAddMusicAddSubtitle)(JNIEnv *env, jobject engine, jobject project)
{
	return CALL(Object, "nativePicConvertVideoAddMusicAddSubtitle",
			"(Lorg/xvideo/videoeditor/database/ProjectDatabase;)Ljava/lang/String;", project);
}

JNIEXPORT void JNICALL ENGINE(nativeGetTranscodingRunningInfo)(JNIEnv *env, jobject engine, jintArray info)
{
	CALL(Void, "nativeGetTranscodingRunningInfo", "([I)V", info);
}

JNIEXPORT void JNICALL ENGINE(nativeAbortTranscoding)(JNIEnv *env, jobject engine)
{
	CALL(Void, "nativeAbortTranscoding", "()V");
}
