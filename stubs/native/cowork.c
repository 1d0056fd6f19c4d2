/*
 * Stand-in for the native part of the AxIM video SDK (libcowork.so, not served): the 11 natives of
 * com.selmelin.cowork.AxIMAndroidAPI. No agent service is reached. A start is recorded and the session a
 * connected agent holds is reported back through AxIMAndroidAPI.OnStateMessage, as the SDK does:
 * 670 session started (room with the session and agent jids), 690 video connected, 672 the witness
 * result (passed when the customer info names the customer, the ID number and the info UUID),
 * then 691 video closed and 671 session finished. Stop and reset clear the state. Capture capabilities are the
 * chosen camera's (AxIMCameraDevice), and setting one makes that camera capture at it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define AGENT "8001"

static volatile int in_service;
static int sessions;
static char camera[256], workgroup[256], customer[8192];

static void copy(JNIEnv *env, jstring s, char *to, size_t n)
{
	const char *c;
	to[0] = 0;
	if (s == NULL) return;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(to, n, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* Calls api.OnStateMessage(msg, type, code); nonzero when the Java side threw. */
static int report(JNIEnv *env, jobject api, const char *msg, int type, int code)
{
	jclass c = (*env)->GetObjectClass(env, api);
	jmethodID m = (*env)->GetMethodID(env, c, "OnStateMessage", "(Ljava/lang/String;II)V");
	jstring s = (*env)->NewStringUTF(env, msg);
	(*env)->CallVoidMethod(env, api, m, s, type, code);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, c);
	return (*env)->ExceptionCheck(env);
}

/* The element <tag>value</tag> (or the query key tag=value) is there with a value. */
static int has(const char *tag)
{
	const char *p = strstr(customer, tag);
	return p != NULL && p[strlen(tag)] != '<' && p[strlen(tag)] != 0;
}

JNIEXPORT jboolean JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jNativeInit(JNIEnv *env, jobject api, jobject context)
{
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jStartAgent(JNIEnv *env, jobject api, jstring server, jint port,
		jstring question_ex, jstring username, jstring userid, jstring work_group, jstring customer_info,
		jstring audio_server_domain, jstring rotate)
{
	char wg[256], msg[1024], *domain;
	int passed;
	copy(env, work_group, workgroup, sizeof(workgroup));
	copy(env, customer_info, customer, sizeof(customer));
	in_service = 1;
	sessions++;
	snprintf(wg, sizeof(wg), "%s", workgroup);
	domain = strchr(wg, '@');
	if (domain != NULL) *domain++ = 0;
	else domain = "workgroup";
	snprintf(msg, sizeof(msg), "<room><jid-workgroup>%s-%d@%s</jid-workgroup><jid-agent>%s@%s</jid-agent></room>",
			wg, sessions, domain, AGENT, domain);
	if (report(env, api, msg, 670, 0) || report(env, api, "", 690, 0)) return -1;
	passed = has("<khxm>") && has("<khzjbh>") && has("uuid=");
	snprintf(msg, sizeof(msg), "<wit:agentvideowitness-result xmlns:wit=\"urn:axim:agentvideowitness\" param=\"%s\" reason=\"%s\"/>",
			passed ? "true" : "false", passed ? "" : "客户资料不全，见证未通过");
	if (report(env, api, msg, 672, 0) || report(env, api, "", 691, 0)) return -1;
	in_service = 0;
	return report(env, api, "", 671, 0) ? -1 : 0;
}

/* The media servers of the agent's group: the service's own server. */
JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jGetAgentaudioserverList(JNIEnv *env, jobject api, jstring server,
		jint port, jstring userid)
{
	char s[256];
	copy(env, server, s, sizeof(s));
	return report(env, api, s, 757, 0) ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jSetCustomerInfo(JNIEnv *env, jobject api, jstring customer_info)
{
	copy(env, customer_info, customer, sizeof(customer));
	return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jStopAgent(JNIEnv *env, jobject api)
{
	in_service = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jShowRemoteRenderer(JNIEnv *env, jobject api, jobject view, jboolean show)
{
	return in_service ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jIsInService(JNIEnv *env, jobject api)
{
	return in_service ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jSetCameraDeviceName(JNIEnv *env, jobject api, jstring name)
{
	copy(env, name, camera, sizeof(camera));
	return 0;
}

JNIEXPORT jint JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jSetCaptureCapability(JNIEnv *env, jobject api, jobject cap, jboolean fixed)
{
	jclass c = (*env)->FindClass(env, "com/selmelin/cowork/AxIMCameraDevice");
	if (cap == NULL || camera[0] == 0 || c == NULL) return -1;
	(*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "SetCapability",
			"(Ljava/lang/String;Lorg/webrtc/videoengine/CaptureCapabilityAndroid;)V"), (*env)->NewStringUTF(env, camera), cap);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jGetCaptureCapabilities(JNIEnv *env, jobject api)
{
	jclass c = (*env)->FindClass(env, "com/selmelin/cowork/AxIMCameraDevice");
	if (c == NULL) return NULL;
	return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "GetCapabilities",
			"(Ljava/lang/String;)[Lorg/webrtc/videoengine/CaptureCapabilityAndroid;"), (*env)->NewStringUTF(env, camera));
}

JNIEXPORT jboolean JNICALL Java_com_selmelin_cowork_AxIMAndroidAPI_jReset(JNIEnv *env, jobject api)
{
	in_service = 0;
	camera[0] = workgroup[0] = customer[0] = 0;
	return JNI_TRUE;
}
