/*
 * Stand-in for the game's native engine, libpiratehero, which is not part of the project and is
 * not rebuilt here. It is no game: it keeps what it is told, and prints one line with its
 * arguments for each call but the per-frame ones, on standard output and at the end of
 * engine.log in the SD card path it was given. OnDrawFrame returns false once the back key was
 * pressed; a touch start queues a click sound command that the next ProcessSound writes into the
 * AudioBridge array (slots of {op, type, percentage, loopCount}, op 0 ends the list).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(name) JNICALL Java_com_calnomex_piratehero_JNIWrapper_##name

#define MAX_CMDS 16

static char gsSDCardPath[1024];
static char gsReadPath[1024];
static char gsWritePath[1024];
static int gnWidth;
static int gnHeight;
static int gbUnZipping;
static int gnBar = -1;
static int gbBackPressed;
static int gpQueue[MAX_CMDS * 4];
static int gnQueued;

static void say(const char *fmt, ...)
{
	char line[2048];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof(line), fmt, ap);
	va_end(ap);

	printf("engine: %s\n", line);
	fflush(stdout);

	if (gsSDCardPath[0])
	{
		char path[1100];
		snprintf(path, sizeof(path), "%s/engine.log", gsSDCardPath);
		FILE *f = fopen(path, "a");
		if (f)
		{
			fprintf(f, "engine: %s\n", line);
			fclose(f);
		}
	}
}

static void keep(JNIEnv *env, jstring s, char *out, size_t size)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void FN(OnCreate)(JNIEnv *env, jclass cls)
{
	gbBackPressed = 0;
	gnQueued = 0;
	gnBar = -1;
	say("OnCreate");
}

JNIEXPORT void FN(OnSurfaceChanged)(JNIEnv *env, jclass cls, jint width, jint height)
{
	gnWidth = width;
	gnHeight = height;
	say("OnSurfaceChanged %d %d", width, height);
}

JNIEXPORT jboolean FN(OnDrawFrame)(JNIEnv *env, jclass cls)
{
	return gbBackPressed ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void FN(nativeOnTouch)(JNIEnv *env, jclass cls, jint pointerId, jint action, jint x, jint y)
{
	if (action == 0 && gnQueued < MAX_CMDS)
	{
		int *cmd = &gpQueue[gnQueued++ * 4];
		cmd[0] = 1;	/* PlaySound */
		cmd[1] = 13;	/* ui_click */
		cmd[2] = 100;
		cmd[3] = 1;
		say("nativeOnTouch %d %d %d %d, queued PlaySound 13 100 1", pointerId, action, x, y);
	}
	else
		say("nativeOnTouch %d %d %d %d", pointerId, action, x, y);
}

JNIEXPORT void FN(ProcessSound)(JNIEnv *env, jclass cls, jintArray cmds)
{
	int buf[MAX_CMDS * 4];
	int n = 0;
	int i;

	if (gnQueued == 0)
		return;

	/* the AudioBridge thread reads and clears the array under the same lock */
	(*env)->MonitorEnter(env, cmds);
	(*env)->GetIntArrayRegion(env, cmds, 0, MAX_CMDS * 4, buf);
	while (n < MAX_CMDS && buf[n * 4] != 0)
		n++;
	for (i = 0; i < gnQueued && n < MAX_CMDS; i++, n++)
	{
		buf[n * 4] = gpQueue[i * 4];
		buf[n * 4 + 1] = gpQueue[i * 4 + 1];
		buf[n * 4 + 2] = gpQueue[i * 4 + 2];
		buf[n * 4 + 3] = gpQueue[i * 4 + 3];
	}
	(*env)->SetIntArrayRegion(env, cmds, 0, MAX_CMDS * 4, buf);
	(*env)->MonitorExit(env, cmds);
	gnQueued = 0;
}

JNIEXPORT void FN(NotifyDirectCharge)(JNIEnv *env, jclass cls)
{
	say("NotifyDirectCharge");
}

JNIEXPORT void FN(NativeSetReadPath)(JNIEnv *env, jclass cls, jstring path)
{
	keep(env, path, gsReadPath, sizeof(gsReadPath));
	say("NativeSetReadPath %s", gsReadPath);
}

JNIEXPORT void FN(NativeSetWritePath)(JNIEnv *env, jclass cls, jstring path)
{
	keep(env, path, gsWritePath, sizeof(gsWritePath));
	say("NativeSetWritePath %s", gsWritePath);
}

JNIEXPORT void FN(NativeOnBackPressed)(JNIEnv *env, jclass cls)
{
	gbBackPressed = 1;
	say("NativeOnBackPressed");
}

JNIEXPORT void FN(SetAliPayMode)(JNIEnv *env, jclass cls, jint mode)
{
	say("SetAliPayMode %d", mode);
}

JNIEXPORT void FN(DrawUnZip)(JNIEnv *env, jclass cls, jint bar, jint texture)
{
	if (bar != gnBar)
		say("DrawUnZip %d %d", bar, texture);
	gnBar = bar;
}

JNIEXPORT void FN(NotifyUnZipStart)(JNIEnv *env, jclass cls)
{
	gbUnZipping = 1;
	say("NotifyUnZipStart");
}

JNIEXPORT void FN(NotifyUnZipOver)(JNIEnv *env, jclass cls)
{
	gbUnZipping = 0;
	say("NotifyUnZipOver");
}

JNIEXPORT void FN(ForceSetSound)(JNIEnv *env, jclass cls, jint restore)
{
	say("ForceSetSound %d", restore);
}

JNIEXPORT void FN(NotifyEnableAdWall)(JNIEnv *env, jclass cls, jint enable)
{
	say("NotifyEnableAdWall %d", enable);
}

JNIEXPORT void FN(NotifyItemPurchased)(JNIEnv *env, jclass cls, jint productId, jint count)
{
	say("NotifyItemPurchased %d %d", productId, count);
}

JNIEXPORT void FN(NotifyNoneCMCCSDK)(JNIEnv *env, jclass cls)
{
	say("NotifyNoneCMCCSDK");
}

JNIEXPORT void FN(SetSDCardPath)(JNIEnv *env, jclass cls, jstring path)
{
	keep(env, path, gsSDCardPath, sizeof(gsSDCardPath));
	say("SetSDCardPath %s", gsSDCardPath);
}

JNIEXPORT void FN(SetDailyBonusValid)(JNIEnv *env, jclass cls, jint valid)
{
	say("SetDailyBonusValid %d", valid);
}
