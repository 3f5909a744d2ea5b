// Stand-in for the Go library behind the bindings' native methods (libgojni). One process
// is one plain network: no cMix and no real cryptography. Keys, tokens, message and file
// IDs are hashes of their inputs; callbacks run on the caller's thread before the native
// returns; errors reach Java as java.lang.Exception. Unused parameters (cMix params, pings,
// validation signatures, name service, cipher ID) are accepted and left unused.
//
// JSON formats ([]byte values in base64, as Go marshals them):
//   channel send report      {"MessageID","EphId"}            (ChannelSendReport.marshal too)
//   reception identity       {"ID","PrivateKey"}
//   registration status      {"NumberOfNodesRegistered","NumberOfNodes"}; ready {"IsReady","HowClose"}
#include <jni.h>
#include <chrono>
#include <cstdarg>
#include <cstring>
#include <map>
#include <memory>
#include <mutex>
#include <set>
#include <string>
#include <thread>
#include <vector>
using namespace std;
typedef string S;

const jlong NODES = 10, STOPPED = 0, RUNNING = 2000;  // nodes of the network; follower status
const double SEND_READY = 0.7;  // readyToSend: the share of the nodes registered

struct O { virtual ~O() {} };
static recursive_mutex mu;
static map<jlong, shared_ptr<O>> refs, ids;  // by reference number; by the IDs getID() gives
static jlong seq;                             // last number given
static thread_local JNIEnv* e;

// Strings, byte arrays, callbacks and objects
static S str(jstring s) { if (!s) return ""; const char* c = e->GetStringUTFChars(s, 0); S r(c); e->ReleaseStringUTFChars(s, c); return r; }
static S bytes(jbyteArray a) { if (!a) return ""; S r(e->GetArrayLength(a), 0); e->GetByteArrayRegion(a, 0, r.size(), (jbyte*)r.data()); return r; }
static jbyteArray jb(const S& s) { jbyteArray a = e->NewByteArray(s.size()); e->SetByteArrayRegion(a, 0, s.size(), (const jbyte*)s.data()); return a; }
static jstring js(const S& s) { return e->NewStringUTF(s.c_str()); }
static jobject G(jobject o) { return o ? e->NewGlobalRef(o) : 0; }
static void cb(jobject o, const char* m, const char* sig, ...) {
  if (!o) return;
  va_list a; va_start(a, sig);
  jmethodID id = e->GetMethodID(e->GetObjectClass(o), m, sig);
  char r = strchr(sig, ')')[1];
  if (r == 'J') e->CallLongMethodV(o, id, a); else if (r == 'Z') e->CallBooleanMethodV(o, id, a); else e->CallVoidMethodV(o, id, a);
  va_end(a);
  if (e->ExceptionCheck()) throw 0;  // the Java exception goes on to the caller
}
static int put(O* o) { refs[++seq].reset(o); return seq; }
static jobject mk(const char* c, O* o) { jclass k = e->FindClass(c); return e->NewObject(k, e->GetMethodID(k, "<init>", "(I)V"), put(o)); }
template <class T> static T* me(jobject t) {
  T* o = dynamic_cast<T*>(refs[e->GetIntField(t, e->GetFieldID(e->GetObjectClass(t), "refnum", "I"))].get());
  if (!o) throw S("released object");
  return o;
}
struct Ided : O { jlong id; };
static int reg(Ided* o) { int r = put(o); ids[r] = refs[r]; return o->id = r; }
template <class T> static T* id(jlong i) {
  auto it = ids.find(i);
  T* o = it == ids.end() ? 0 : dynamic_cast<T*>(it->second.get());
  if (!o) throw S("unknown ID " + to_string(i));
  return o;
}
template <class C> static void known(C& c, const S& k, const char* what) { if (!c.count(k)) throw S("unknown ") + what; }
static jlong now() { return chrono::duration_cast<chrono::milliseconds>(chrono::system_clock::now().time_since_epoch()).count(); }

// Hashes and base64
static S H(const S& s) {
  uint64_t h = 14695981039346656037ULL; S r;
  for (unsigned char c : s) h = (h ^ c) * 1099511628211ULL;
  for (int i = 0; i < 32; i++) r += char((h = (h ^ i) * 1099511628211ULL) >> 56);
  return r;
}
static jlong n64(const S& h) { jlong v; memcpy(&v, h.data(), 8); return v; }
static const char* A64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static S b64(const S& s) {
  S r;
  for (size_t i = 0; i < s.size(); i += 3) {
    int n = (unsigned char)s[i] << 16 | (i + 1 < s.size() ? (unsigned char)s[i + 1] << 8 : 0) | (i + 2 < s.size() ? (unsigned char)s[i + 2] : 0);
    for (size_t k = 0; k < 4; k++) r += i + k <= s.size() ? A64[n >> (18 - 6 * k) & 63] : '=';
  }
  return r;
}
static S unb64(const S& s) {
  S r; int n = 0, b = 0;
  for (char c : s) {
    const char* p = c ? strchr(A64, c) : 0;
    if (!p) { if (c == '=') break; throw S("malformed base64"); }
    n = (n << 6 | int(p - A64)) & 0x3fff;
    if ((b += 6) >= 8) r += char(n >> (b -= 8));
  }
  return r;
}

// JSON: J writes an object; jget reads a string or number field of an object
static S q(const S& s) {
  S r = "\"";
  for (unsigned char c : s) { char u[8]; snprintf(u, 8, "\\u%04x", c); r += c == '"' || c == '\\' ? S("\\") + char(c) : c < 32 ? S(u) : S(1, c); }
  return r + "\"";
}
struct J {
  S s = "{";
  J& r(const S& k, const S& v) { s += (s.size() > 1 ? "," : "") + q(k) + ":" + v; return *this; }
  J& operator()(const S& k, const S& v) { return r(k, q(v)); }
  J& operator()(const S& k, jlong v) { return r(k, to_string(v)); }
  J& b(const S& k, bool v) { return r(k, v ? "true" : "false"); }
  operator S() const { return s + "}"; }
};
template <class C> static S arr(const C& c) { S r; for (auto& x : c) r += (r.empty() ? "" : ",") + q(b64(x)); return "[" + r + "]"; }
static S jget(const S& j, const S& k) {
  size_t p = j.find(q(k) + ":");
  if (p == S::npos) throw S("malformed JSON: no " + k);
  S r;
  if (j[p += k.size() + 3] != '"') { while (p < j.size() && !strchr(",}] ", j[p])) r += j[p++]; return r; }
  while (++p < j.size() && j[p] != '"') {
    if (j[p] == '\\' && j[++p] == 'u') { r += char(stoi(j.substr(p + 1, 4), 0, 16)); p += 4; }
    else r += j[p];
  }
  return r;
}
static S seal(const S& pw, S d) {
  if (pw.empty()) throw S("empty password");
  S k = H("key" + pw);
  for (size_t i = 0; i < d.size(); i++) d[i] ^= k[i % 32];
  return J()("Check", b64(H("check" + pw)))("Data", b64(d));
}
static S unseal(const S& pw, const S& j) {
  if (unb64(jget(j, "Check")) != H("check" + pw)) throw S("wrong password");
  S d = unb64(jget(j, "Data")), k = H("key" + pw);
  for (size_t i = 0; i < d.size(); i++) d[i] ^= k[i % 32];
  return d;
}
static S report(const S& mid, jlong eph) { return J()("MessageID", b64(mid))("EphId", eph); }

// Each native: F(return type, class, method, (, parameters), body)
#define X(...) __VA_ARGS__
#define F(R, C, N, A, ...) extern "C" JNIEXPORT R JNICALL Java_bindings_##C##_##N(JNIEnv* env, jobject t X A) { \
  unique_lock<recursive_mutex> l(mu); e = env; \
  try { __VA_ARGS__ } catch (S& m) { e->ThrowNew(e->FindClass("java/lang/Exception"), m.c_str()); } catch (int) { } \
  catch (exception& x) { e->ThrowNew(e->FindClass("java/lang/Exception"), x.what()); } return R(); }

extern "C" JNIEXPORT void JNICALL Java_go_Seq_destroyRef(JNIEnv*, jclass, jint r) { lock_guard<recursive_mutex> l(mu); refs.erase(r); }

// R. Records: fields are kept by name
struct Rec : O { map<S, S> f; };
#define NEW(C) F(jint, C, _1_1New, (), return put(new Rec);)
#define STR(C, N) F(jstring, C, get##N, (), return js(me<Rec>(t)->f[#N]);) F(void, C, set##N, (, jstring v), me<Rec>(t)->f[#N] = str(v);)
#define BOOL(C, N) F(jboolean, C, get##N, (), return me<Rec>(t)->f[#N] == "1";) F(void, C, set##N, (, jboolean v), me<Rec>(t)->f[#N] = v ? "1" : "";)
NEW(ChannelInfo) STR(ChannelInfo, Name) STR(ChannelInfo, Description) STR(ChannelInfo, ChannelID)
NEW(DMShareURL) STR(DMShareURL, URL) STR(DMShareURL, Password)
NEW(AdminKeysUpdateJSON) BOOL(AdminKeysUpdateJSON, IsAdmin)
NEW(ChannelUpdateJSON) BOOL(ChannelUpdateJSON, Deleted)
NEW(ChannelSendReport)
F(jbyteArray, ChannelSendReport, getMessageID, (), return jb(me<Rec>(t)->f["MessageID"]);)
F(void, ChannelSendReport, setMessageID, (, jbyteArray v), me<Rec>(t)->f["MessageID"] = bytes(v);)
F(jlong, ChannelSendReport, getEphId, (), return atoll(me<Rec>(t)->f["EphId"].c_str());)
F(void, ChannelSendReport, setEphId, (, jlong v), me<Rec>(t)->f["EphId"] = to_string(v);)
F(jbyteArray, ChannelSendReport, marshal, (), auto& f = me<Rec>(t)->f; return jb(report(f["MessageID"], atoll(f["EphId"].c_str())));)

// C. Cmix: the follower makes it healthy; registrations follow the number asked unless paused
struct Cmix : Ided {
  bool run = false, paused = false; jlong want = NODES, regd = 0, period = 100, hid = 0;
  map<jlong, jobject> health; map<S, S> kv;
};
static S rid(Cmix* c) { return H("reception" + to_string(c->id)); }
static double close(Cmix* c, double th) { return th > 0 ? min(1.0, c->regd / (th * NODES)) : 1; }
static void sync(Cmix* c) { if (c->run && !c->paused) c->regd = min(c->want, NODES); }
static void follow(jobject t, bool on) {
  Cmix* c = me<Cmix>(t);
  if (c->run == on) throw S(on ? "network follower already running" : "network follower not running");
  c->run = on; sync(c);
  for (auto& h : c->health) cb(h.second, "callback", "(Z)V", on);
}
static S identity(const S& x) { return J()("ID", b64(H("id" + x)))("PrivateKey", b64(H("key" + x))); }
static jobject conn(jlong i, jbyteArray ct, const char* k) {
  id<Cmix>(i);
  if (bytes(ct).empty()) throw S("empty contact");
  return mk(k, new O);
}
F(jint, Cmix, _1_1New, (), return reg(new Cmix);)
F(jlong, Cmix, getID, (), return me<Cmix>(t)->id;)
F(void, Cmix, startNetworkFollower, (, jlong), follow(t, true);)
F(void, Cmix, stopNetworkFollower, (), follow(t, false);)
F(jlong, Cmix, networkFollowerStatus, (), return me<Cmix>(t)->run ? RUNNING : STOPPED;)
F(jboolean, Cmix, hasRunningProcessies, (), return me<Cmix>(t)->run;)
F(jbyteArray, Cmix, getRunningProcesses, (), return jb(me<Cmix>(t)->run ? "[\"NetworkFollower\"]" : "[]");)
F(jboolean, Cmix, isHealthy, (), return me<Cmix>(t)->run;)
F(jboolean, Cmix, waitForNetwork, (, jlong ms), Cmix* c = me<Cmix>(t);
  for (jlong end = now() + ms; !c->run && now() < end; l.lock()) { l.unlock(); this_thread::sleep_for(chrono::milliseconds(c->period)); }
  return c->run;)
F(void, Cmix, setTrackNetworkPeriod, (, jlong p), me<Cmix>(t)->period = p;)
F(jlong, Cmix, addHealthCallback, (, jobject f), Cmix* c = me<Cmix>(t); c->health[++c->hid] = G(f); return c->hid;)
F(void, Cmix, removeHealthCallback, (, jlong i), me<Cmix>(t)->health.erase(i);)
F(void, Cmix, changeNumberOfNodeRegistrations, (, jlong n, jlong), Cmix* c = me<Cmix>(t); c->want = n; c->paused = false; sync(c);)
F(void, Cmix, pauseNodeRegistrations, (, jlong), me<Cmix>(t)->paused = true;)
F(jbyteArray, Cmix, getNodeRegistrationStatus, (), return jb(J()("NumberOfNodesRegistered", me<Cmix>(t)->regd)("NumberOfNodes", NODES));)
F(jbyteArray, Cmix, isReady, (, jdouble th), double h = close(me<Cmix>(t), th); return jb(J().b("IsReady", h >= 1).r("HowClose", to_string(h)));)
F(jboolean, Cmix, readyToSend, (), Cmix* c = me<Cmix>(t); return c->run && close(c, SEND_READY) >= 1;)
F(jbyteArray, Cmix, makeReceptionIdentity, (), return jb(identity(rid(me<Cmix>(t)) + to_string(++seq)));)
F(jbyteArray, Cmix, makeLegacyReceptionIdentity, (), return jb(identity("legacy" + rid(me<Cmix>(t))));)
F(jbyteArray, Cmix, getReceptionID, (), return jb(rid(me<Cmix>(t)));)
F(jbyteArray, Cmix, getReceptionRegistrationValidationSignature, (), return jb(H("signature" + rid(me<Cmix>(t))));)
F(void, Cmix, ekvSet, (, jstring k, jbyteArray v), me<Cmix>(t)->kv[str(k)] = bytes(v);)
F(jbyteArray, Cmix, ekvGet, (, jstring k), Cmix* c = me<Cmix>(t); known(c->kv, str(k), "key"); return jb(c->kv[str(k)]);)
F(jobject, Cmix, getRemoteKV, (), me<Cmix>(t); return mk("bindings/RemoteKV", new O);)
F(jobject, Cmix, connect, (, jlong i, jbyteArray ct, jbyteArray), return conn(i, ct, "bindings/Connection");)
F(jobject, Cmix, connectWithAuthentication, (, jlong i, jbyteArray ct, jbyteArray), return conn(i, ct, "bindings/AuthenticatedConnection");)
