/*
 * Stand-in for the native media player library "SimplePlayer" that fr.dorrinia.player.SimplePlayer loads
 * (System.loadLibrary): the original is a Windows media renderer, which cannot be had here. This plain stand-in
 * decodes no picture. It implements the class's ten native methods: setting a medium reads the medium's duration
 * from the file's own header (an AVI's main header: microseconds per frame times the frame count) and sets the
 * Java field graphManager, which every public call of the class checks; play, play from-to, pause, stop and seek
 * drive a position clock. Times are in 100 ns units, as on the Java side. When the clock reaches its bound (the
 * medium's end, or the end given to play from-to) it stops there and calls the Java side's mediaEnd().
 * Built by stubs/native/Makefile into target/native/libSimplePlayer.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PLAYERS 64

/* One medium set on one SimplePlayer; the Java field graphManager holds its index plus one. */
typedef struct {
	int used;
	jlong duration;
	jlong position;          /* position when the clock last started or stopped */
	jlong bound;             /* where the clock stops while it runs */
	int playing;
	struct timespec started;
	unsigned run;            /* counts the clock's starts and stops: an end watcher of an older run gives up */
} Player;

/* What the thread that waits for the end of one run of the clock needs. */
typedef struct {
	int slot;
	unsigned run;
	jobject self;
} Watch;

static Player players[PLAYERS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed;
static JavaVM *vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	pthread_condattr_t attr;
	vm = jvm;
	pthread_condattr_init(&attr);
	pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
	pthread_cond_init(&changed, &attr);
	return JNI_VERSION_1_6;
}

static jfieldID graphManagerField(JNIEnv *env, jobject self)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "graphManager", "I");
}

static int slotOf(JNIEnv *env, jobject self)
{
	return (*env)->GetIntField(env, self, graphManagerField(env, self)) - 1;
}

/* The clock's position now; the lock is held. */
static jlong positionOf(Player *p)
{
	struct timespec now;
	jlong pos;
	if (!p->playing)
		return p->position;
	clock_gettime(CLOCK_MONOTONIC, &now);
	pos = p->position + (jlong) (now.tv_sec - p->started.tv_sec) * 10000000
			+ (now.tv_nsec - p->started.tv_nsec) / 100;
	return pos < p->bound ? pos : p->bound;
}

/* Stops the clock where it is; the lock is held. */
static void halt(Player *p)
{
	p->position = positionOf(p);
	p->playing = 0;
	p->run++;
	pthread_cond_broadcast(&changed);
}

static void *watchEnd(void *arg)
{
	Watch *w = arg;
	Player *p = &players[w->slot];
	JNIEnv *env;
	int ended = 0;

	pthread_mutex_lock(&lock);
	while (p->run == w->run) {
		jlong left = p->bound - positionOf(p);
		struct timespec until;
		if (left <= 0) {
			halt(p);
			ended = 1;
			break;
		}
		clock_gettime(CLOCK_MONOTONIC, &until);
		until.tv_sec += left / 10000000;
		until.tv_nsec += (left % 10000000) * 100;
		if (until.tv_nsec >= 1000000000) {
			until.tv_sec++;
			until.tv_nsec -= 1000000000;
		}
		pthread_cond_timedwait(&changed, &lock, &until);
	}
	pthread_mutex_unlock(&lock);

	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	if (ended) {
		jmethodID mediaEnd = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, w->self), "mediaEnd", "()V");
		(*env)->CallVoidMethod(env, w->self, mediaEnd);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
	}
	(*env)->DeleteGlobalRef(env, w->self);
	(*vm)->DetachCurrentThread(vm);
	free(w);
	return NULL;
}

/* Runs the clock from a position up to a bound, and starts the thread that waits for that bound. */
static void start(JNIEnv *env, jobject self, jlong from, jlong bound, int fromHere)
{
	int slot = slotOf(env, self);
	Watch *w;
	pthread_t thread;
	pthread_attr_t attr;

	if (slot < 0)
		return;
	pthread_mutex_lock(&lock);
	halt(&players[slot]);
	if (!fromHere)
		players[slot].position = from;
	players[slot].bound = bound;
	players[slot].playing = 1;
	clock_gettime(CLOCK_MONOTONIC, &players[slot].started);
	w = malloc(sizeof(Watch));
	w->slot = slot;
	w->run = players[slot].run;
	w->self = (*env)->NewGlobalRef(env, self);
	pthread_mutex_unlock(&lock);

	pthread_attr_init(&attr);
	pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
	pthread_create(&thread, &attr, watchEnd, w);
	pthread_attr_destroy(&attr);
}

/* The duration in 100 ns units from an AVI's main header (RIFF 'AVI ', LIST 'hdrl', 'avih'), or -1. */
static jlong readDuration(const char *fileName)
{
	unsigned char h[56];
	FILE *f = fopen(fileName, "rb");
	size_t n = f ? fread(h, 1, sizeof h, f) : 0;
	unsigned long usPerFrame, frames;

	if (f)
		fclose(f);
	if (n < sizeof h || memcmp(h, "RIFF", 4) || memcmp(h + 8, "AVI ", 4) || memcmp(h + 12, "LIST", 4)
			|| memcmp(h + 20, "hdrl", 4) || memcmp(h + 24, "avih", 4))
		return -1;
	usPerFrame = h[32] | h[33] << 8 | h[34] << 16 | (unsigned long) h[35] << 24;
	frames = h[48] | h[49] << 8 | h[50] << 16 | (unsigned long) h[51] << 24;
	return (jlong) usPerFrame * frames * 10;
}

JNIEXPORT void JNICALL Java_fr_dorrinia_player_SimplePlayer_setMediaURLNative(JNIEnv *env, jobject self,
		jstring fileName, jint x, jint y, jint w, jint h)
{
	const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
	const char *path = name;
	int slot = slotOf(env, self);
	jlong duration;

	if (!strncmp(path, "file://", 7))
		path += 7;
	else if (!strncmp(path, "file:", 5))
		path += 5;
	duration = readDuration(path);
	pthread_mutex_lock(&lock);
	if (slot < 0)
		for (slot = 0; slot < PLAYERS && players[slot].used; slot++)
			;
	if (slot < PLAYERS) {
		halt(&players[slot]);
		players[slot].used = duration >= 0;
		players[slot].duration = duration;
		players[slot].position = 0;
	}
	pthread_mutex_unlock(&lock);
	if (duration < 0 || slot == PLAYERS)
		fprintf(stderr, "SimplePlayer: cannot render the medium %s\n", name);
	(*env)->SetIntField(env, self, graphManagerField(env, self), duration >= 0 && slot < PLAYERS ? slot + 1 : 0);
	(*env)->ReleaseStringUTFChars(env, fileName, name);
}

JNIEXPORT void JNICALL Java_fr_dorrinia_player_SimplePlayer_playNative(JNIEnv *env, jobject self)
{
	int slot = slotOf(env, self);
	if (slot >= 0)
		start(env, self, 0, players[slot].duration, 1);
}

JNIEXPORT void JNICALL Java_fr_dorrinia_player_SimplePlayer_playFromToNative(JNIEnv *env, jobject self,
		jlong from, jlong to)
{
	start(env, self, from, to, 0);
}

JNIEXPORT void JNICALL Java_fr_dorrinia_player_SimplePlayer_pauseNative(JNIEnv *env, jobject self)
{
	int slot = slotOf(env, self);
	if (slot < 0)
		return;
	pthread_mutex_lock(&lock);
	halt(&players[slot]);
	pthread_mutex_unlock(&lock);
}

/* Stopping rewinds to the start, where the palette puts its slider back. */
JNIEXPORT void JNICALL Java_fr_dorrinia_player_SimplePlayer_stopNative(JNIEnv *env, jobject self)
{
	int slot = slotOf(env, self);
	if (slot < 0)
		return;
	pthread_mutex_lock(&lock);
	halt(&players[slot]);
	players[slot].position = 0;
	pthread_mutex_unlock(&lock);
}

/* Seeking leaves the clock stopped, as the Java side leaves the player paused. */
JNIEXPORT void JNICALL Java_fr_dorrinia_player_SimplePlayer_setMediaPositionNative(JNIEnv *env, jobject self,
		jlong pos)
{
	int slot = slotOf(env, self);
	if (slot < 0)
		return;
	pthread_mutex_lock(&lock);
	halt(&players[slot]);
	players[slot].position = pos < 0 ? 0 : pos > players[slot].duration ? players[slot].duration : pos;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL Java_fr_dorrinia_player_SimplePlayer_getMediaPositionNative(JNIEnv *env, jobject self)
{
	int slot = slotOf(env, self);
	jlong pos;
	if (slot < 0)
		return 0;
	pthread_mutex_lock(&lock);
	pos = positionOf(&players[slot]);
	pthread_mutex_unlock(&lock);
	return pos;
}

JNIEXPORT jlong JNICALL Java_fr_dorrinia_player_SimplePlayer_getMediaDurationNative(JNIEnv *env, jobject self)
{
	int slot = slotOf(env, self);
	return slot < 0 ? 0 : players[slot].duration;
}

JNIEXPORT void JNICALL Java_fr_dorrinia_player_SimplePlayer_freeRessources(JNIEnv *env, jobject self)
{
	int slot = slotOf(env, self);
	if (slot < 0)
		return;
	pthread_mutex_lock(&lock);
	halt(&players[slot]);
	players[slot].used = 0;
	pthread_mutex_unlock(&lock);
	(*env)->SetIntField(env, self, graphManagerField(env, self), 0);
}

/* No picture is decoded: the canvas keeps its background. */
JNIEXPORT void JNICALL Java_fr_dorrinia_player_SimplePlayer_redraw(JNIEnv *env, jobject self)
{
}
