// Stand-in for the Go library behind the bindings' natives (libgojni). One process is one plain
// network: no cMix, no real cryptography; keys, tokens and IDs are hashes of their inputs.
// Callbacks run on the caller's thread; errors reach Java as java.lang.Exception. cMix params,
// pings, validation signatures, name service and cipher ID are accepted and left unused.
//
// JSON formats ([]byte values in base64, as Go marshals them):
// - Cmix: reception identity {"ID","PrivateKey"}; registration status {"NumberOfNodesRegistered",
//   "NumberOfNodes"}; ready {"IsReady","HowClose"}; services [channel ID, ...] of the channels
//   joined over that Cmix; round list [round, ...]; round results {"<round>":true if it went out}
// - channels: send report {"MessageID","EphId"} (as ChannelSendReport.marshal); message
//   {"ChannelID","MessageID","MessageType","Text","PubKey","Nickname","DMToken" (0 unless DMs
//   are enabled),"ReplyTo","Round"}; pretty print {"Name","Description","Level","ChannelID"};
//   channel info {"Name","Description","ChannelID"}; events {"ChannelID","Deleted"} and
//   {"ChannelID","IsAdmin"}; share URL {"URL","Password"}
// - identity {"PubKey","Codename"}; exported admin key or identity {"Check","Data"}
// - DMs: send report {"MessageID","Round"}; blocked event {"PubKey","Blocked"}; invitation text
//   {"Text","InviteLink","Description"}
// - files: link {"FileID","Size","Parts"}; description {"FileID","ChannelID","Name","Type",
//   "Preview","Size"}; progress {"FileID","Completed","Transferred","Total"} with "FileLink"
//   (upload) or "Data" (download)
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
const jlong EV_ADMIN_KEYS = 1, EV_CHANNEL = 2, EV_BLOCKED = 3;  // event types
const jlong TEXT = 1, REACTION = 2, SILENT = 3, INVITE = 4, DELETE = 5, PIN = 6, MUTE = 7;  // message types
const jlong LEVELS = 3, NOTIFY_NONE = 0, NOTIFY_ALL = 2;  // privacy levels; notification levels
const jlong MAX_NAME = 48, MAX_TYPE = 8, MAX_PREVIEW = 297, MAX_SIZE = 250000, PART = 512;  // files
const jlong SENT = 1, RECEIVED = 2;  // DM and file part status

struct O { virtual ~O() {} };
static recursive_mutex mu;
static map<jlong, shared_ptr<O>> refs, ids;  // by reference number; by the IDs getID() gives
static jlong seq, rounds;                     // last number given; last round sent
static thread_local JNIEnv* e;

// Strings, byte arrays, callbacks and objects
static S str(jstring s) { if (!s) return ""; const char* c = e->GetStringUTFChars(s, 0); S r(c); e->ReleaseStringUTFChars(s, c); return r; }
static S bytes(jbyteArray a) { if (!a) return ""; S r(e->GetArrayLength(a), 0); e->GetByteArrayRegion(a, 0, r.size(), (jbyte*)r.data()); return r; }
static jbyteArray jb(const S& s) { jbyteArray a = e->NewByteArray(s.size()); e->SetByteArrayRegion(a, 0, s.size(), (const jbyte*)s.data()); return a; }
static jstring js(const S& s) { return e->NewStringUTF(s.c_str()); }
static jobject global(jobject o) { return o ? e->NewGlobalRef(o) : 0; }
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
static S digest(const S& s) {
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

// JSON: quote writes a string, J an object; jget reads a string or number field of an object
static S quote(const S& s) {
  S r = "\"";
  for (unsigned char c : s) { char u[8]; snprintf(u, 8, "\\u%04x", c); r += c == '"' || c == '\\' ? S("\\") + char(c) : c < 32 ? S(u) : S(1, c); }
  return r + "\"";
}
struct J {
  S s = "{";
  J& r(const S& k, const S& v) { s += (s.size() > 1 ? "," : "") + quote(k) + ":" + v; return *this; }
  J& operator()(const S& k, const S& v) { return r(k, quote(v)); }
  J& operator()(const S& k, jlong v) { return r(k, to_string(v)); }
  J& b(const S& k, bool v) { return r(k, v ? "true" : "false"); }
  operator S() const { return s + "}"; }
};
template <class C> static S arr(const C& c) { S r; for (auto& x : c) r += (r.empty() ? "" : ",") + quote(b64(x)); return "[" + r + "]"; }
static S jget(const S& j, const S& k) {
  size_t p = j.find(quote(k) + ":");
  if (p == S::npos) throw S("malformed JSON: no " + k);
  S r;
  if (j[p += k.size() + 3] != '"') { while (p < j.size() && !strchr(",}] ", j[p])) r += j[p++]; return r; }
  while (++p < j.size() && j[p] != '"') {
    if (j[p] == '\\' && j[++p] == 'u') { r += char(strtol(j.substr(p + 1, 4).c_str(), 0, 16)); p += 4; }
    else r += j[p];
  }
  return r;
}
static S xorKey(S d, const S& pw) { S k = digest("key" + pw); for (size_t i = 0; i < d.size(); i++) d[i] ^= k[i % 32]; return d; }
static S seal(const S& pw, const S& d) {
  if (pw.empty()) throw S("empty password");
  return J()("Check", b64(digest("check" + pw)))("Data", b64(xorKey(d, pw)));
}
static S unseal(const S& pw, const S& j) {
  if (unb64(jget(j, "Check")) != digest("check" + pw)) throw S("wrong password");
  return xorKey(unb64(jget(j, "Data")), pw);
}
static S report(const S& mid, jlong eph) { return J()("MessageID", b64(mid))("EphId", eph); }

// Each native: F(return type, class, method, (, parameters), body)
#define X(...) __VA_ARGS__
#define F(R, C, N, A, ...) extern "C" JNIEXPORT R JNICALL Java_bindings_##C##_##N(JNIEnv* env, jobject t X A) { \
  unique_lock<recursive_mutex> l(mu); e = env; \
  try { __VA_ARGS__ } catch (S& m) { e->ThrowNew(e->FindClass("java/lang/Exception"), m.c_str()); } catch (int) { } return R(); }

extern "C" JNIEXPORT void JNICALL Java_go_Seq_destroyRef(JNIEnv*, jclass, jint r) { lock_guard<recursive_mutex> l(mu); refs.erase(r); }

// Records: fields are kept by name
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

// Cmix: the follower makes it healthy; registrations follow the number asked unless paused
struct Cmix : Ided {
  bool run = false, paused = false; jlong want = NODES, regd = 0, period = 100, hid = 0;
  map<jlong, jobject> health; map<S, S> kv; vector<jobject> svc, errs;
};
static S rid(Cmix* c) { return digest("reception" + to_string(c->id)); }
static double close(Cmix* c, double th) { return th > 0 ? min(1.0, c->regd / (th * NODES)) : 1; }
static void sync(Cmix* c) { if (c->run && !c->paused) c->regd = min(c->want, NODES); }
static void follow(jobject t, bool on) {
  Cmix* c = me<Cmix>(t);
  if (c->run == on) throw S(on ? "network follower already running" : "network follower not running");
  c->run = on; sync(c);
  for (auto& h : c->health) cb(h.second, "callback", "(Z)V", on);
}
static S identity(const S& x) { return J()("ID", b64(digest("id" + x)))("PrivateKey", b64(digest("key" + x))); }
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
  for (jlong end = now() + ms, p; !c->run && now() < end; l.lock()) { p = c->period; l.unlock(); this_thread::sleep_for(chrono::milliseconds(p)); }
  return c->run;)
F(void, Cmix, setTrackNetworkPeriod, (, jlong p), me<Cmix>(t)->period = p;)
F(jlong, Cmix, addHealthCallback, (, jobject f), Cmix* c = me<Cmix>(t); c->health[++c->hid] = global(f); return c->hid;)
F(void, Cmix, removeHealthCallback, (, jlong i), me<Cmix>(t)->health.erase(i);)
F(void, Cmix, changeNumberOfNodeRegistrations, (, jlong n, jlong), Cmix* c = me<Cmix>(t); c->want = n; c->paused = false; sync(c);)
F(void, Cmix, pauseNodeRegistrations, (, jlong), me<Cmix>(t)->paused = true;)
F(jbyteArray, Cmix, getNodeRegistrationStatus, (), return jb(J()("NumberOfNodesRegistered", me<Cmix>(t)->regd)("NumberOfNodes", NODES));)
F(jbyteArray, Cmix, isReady, (, jdouble th), double h = close(me<Cmix>(t), th); return jb(J().b("IsReady", h >= 1).r("HowClose", to_string(h)));)
F(jboolean, Cmix, readyToSend, (), Cmix* c = me<Cmix>(t); return c->run && close(c, SEND_READY) >= 1;)
F(jbyteArray, Cmix, makeReceptionIdentity, (), return jb(identity(rid(me<Cmix>(t)) + to_string(++seq)));)
F(jbyteArray, Cmix, makeLegacyReceptionIdentity, (), return jb(identity("legacy" + rid(me<Cmix>(t))));)
F(jbyteArray, Cmix, getReceptionID, (), return jb(rid(me<Cmix>(t)));)
F(jbyteArray, Cmix, getReceptionRegistrationValidationSignature, (), return jb(digest("signature" + rid(me<Cmix>(t))));)
F(void, Cmix, ekvSet, (, jstring k, jbyteArray v), me<Cmix>(t)->kv[str(k)] = bytes(v);)
F(jbyteArray, Cmix, ekvGet, (, jstring k), Cmix* c = me<Cmix>(t); known(c->kv, str(k), "key"); return jb(c->kv[str(k)]);)
F(jobject, Cmix, getRemoteKV, (), me<Cmix>(t); return mk("bindings/RemoteKV", new O);)
F(jobject, Cmix, connect, (, jlong i, jbyteArray ct, jbyteArray), return conn(i, ct, "bindings/Connection");)
F(jobject, Cmix, connectWithAuthentication, (, jlong i, jbyteArray ct, jbyteArray), return conn(i, ct, "bindings/AuthenticatedConnection");)

// Services: the channels that the managers over a Cmix have joined
static S services(Cmix* c);
static void tell(Cmix* c, jobject only = 0) {
  for (jobject f : c->svc) if (!only || f == only) cb(f, "callback", "([BLjava/lang/Exception;)V", jb(services(c)), 0);
}
static void track(Cmix* c, jobject f) { if (f) { c->svc.push_back(global(f)); tell(c, c->svc.back()); } }
F(void, Cmix, trackServices, (, jobject f), track(me<Cmix>(t), f);)
F(void, Cmix, trackServicesWithIdentity, (, jlong i, jobject f, jobject g), Cmix* c = id<Cmix>(i); track(c, f); track(c, g);)

// Client errors: what fails after the call that caused it
F(void, Cmix, registerClientErrorCallback, (, jobject f), me<Cmix>(t)->errs.push_back(global(f));)

// Rounds: every send goes out in the next round
F(void, Cmix, waitForRoundResult, (, jbyteArray rl, jobject f, jlong), S j = bytes(rl); J r; bool all = true;
  if (j.size() < 2 || j[0] != '[' || j.back() != ']') throw S("malformed round list");
  for (char *p = &j[1], *q; *p != ']'; p += *p == ',') {
    jlong n = strtoll(q = p, &p, 10), ok = n > 0 && n <= rounds;
    if (p == q) throw S("malformed round list");
    all &= ok; r.b(to_string(n), ok);
  }
  cb(f, "eventCallback", "(ZZ[B)V", all, !all, jb(r));)

// ChannelsManager: an identity's public key and DM token are hashes of it.
struct Who : Ided { S priv, pk; uint32_t tok; };
static void who(Who* w, jbyteArray p) {
  if ((w->priv = bytes(p)).empty()) throw S("empty identity");
  w->pk = digest("public" + w->priv); w->tok = n64(digest("token" + w->priv));
}
static S ident(Who* w) { return J()("PubKey", b64(w->pk))("Codename", "u" + to_string((uint32_t)n64(w->pk))); }
struct Msg { S id, json; bool del; };
struct Chan { S name, desc, admin; jlong level; vector<Msg> msgs; set<S> muted; };
static map<S, Chan> chans;  // every channel of the network, by channel ID
struct Mem { S nick; bool dm = false; jlong level = NOTIFY_ALL; };
struct CM : Who { Cmix* cmix; jobject ui; vector<jobject> ls; map<S, Mem> joined; set<S> admin; };
static S services(Cmix* c) {
  set<S> s;
  for (auto& p : ids) if (CM* m = dynamic_cast<CM*>(p.second.get())) if (m->cmix == c) for (auto& j : m->joined) s.insert(j.first);
  return arr(s);
}
static Chan& chan(const S& id) { known(chans, id, "channel"); return chans[id]; }
static Mem& mem(CM* m, const S& id) { known(m->joined, id, "channel: not joined"); return m->joined[id]; }
#define CH CM* m = me<CM>(t); S id = bytes(ch); Mem& x = mem(m, id); (void)x;
static void ui(CM* m, jlong type, const S& json) { cb(m->ui, "eventUpdate", "(J[B)V", type, jb(json)); }
static void admin(CM* m, const S& id, bool on) {
  chan(id);
  if (on) m->admin.insert(id); else m->admin.erase(id);
  ui(m, EV_ADMIN_KEYS, J()("ChannelID", b64(id)).b("IsAdmin", on));
}
static void joined(CM* m, const S& id, bool del) { ui(m, EV_CHANNEL, J()("ChannelID", b64(id)).b("Deleted", del)); tell(m->cmix); }
static void deliver(CM* m, const S& json) { for (jobject f : m->ls) cb(f, "callback", "([BLjava/lang/Exception;)J", jb(json), 0); }
// Sends to every member; what needs an admin only from an admin, the rest not when muted
static jbyteArray post(jobject t, jbyteArray ch, jlong type, const S& text, const S& re = "", bool needsAdmin = false) {
  CH Chan& c = chans[id];
  if (needsAdmin ? !m->admin.count(id) : c.muted.count(m->pk)) throw S(needsAdmin ? "not the channel's admin" : "muted in this channel");
  jlong r = ++rounds; S mid = digest("message" + id + m->pk + to_string(type) + text + re + to_string(r));
  S j = J()("ChannelID", b64(id))("MessageID", b64(mid))("MessageType", type)("Text", text)("PubKey", b64(m->pk))
      ("Nickname", x.nick)("DMToken", x.dm ? m->tok : 0)("ReplyTo", b64(re))("Round", r);
  c.msgs.push_back({mid, j, false});
  for (auto& p : ids) if (CM* o = dynamic_cast<CM*>(p.second.get())) if (o->joined.count(id)) deliver(o, j);
  return jb(report(mid, n64(digest("ephemeral" + m->pk + id))));
}
static int newCM(jlong c, jbyteArray p, jobject ui) {
  unique_ptr<CM> m(new CM); m->cmix = id<Cmix>(c); who(m.get(), p); m->ui = global(ui);
  return reg(m.release());
}
F(jint, ChannelsManager, _1_1NewChannelsManager, (, jlong c, jbyteArray p, jobject, jbyteArray, jlong, jobject ui), return newCM(c, p, ui);)
F(jint, ChannelsManager, _1_1NewChannelsManagerMobile, (, jlong c, jbyteArray p, jstring, jbyteArray, jlong, jobject ui), return newCM(c, p, ui);)
F(jlong, ChannelsManager, getID, (), return me<CM>(t)->id;)
F(jbyteArray, ChannelsManager, getIdentity, (), return jb(ident(me<CM>(t)));)
F(jbyteArray, ChannelsManager, exportPrivateIdentity, (, jstring pw), return jb(seal(str(pw), me<CM>(t)->priv));)
F(jstring, ChannelsManager, getStorageTag, (), return js(b64(digest("storage" + me<CM>(t)->pk).substr(0, 12)));)
F(jstring, ChannelsManager, generateChannel, (, jstring n, jstring d, jlong lv), CM* m = me<CM>(t);
  if (str(n).empty()) throw S("empty channel name");
  if (lv < 0 || lv >= LEVELS) throw S("unknown privacy level");
  S id = digest("channel" + str(n) + str(d) + m->pk + to_string(++seq));
  chans[id] = {str(n), str(d), digest("admin" + id), lv};
  admin(m, id, true);
  return js(J()("Name", str(n))("Description", str(d))("Level", lv)("ChannelID", b64(id)));)
F(jbyteArray, ChannelsManager, joinChannel, (, jstring pretty), CM* m = me<CM>(t); S id = unb64(jget(str(pretty), "ChannelID")); Chan& c = chan(id);
  if (m->joined.count(id)) throw S("channel already joined");
  m->joined[id]; joined(m, id, false);
  return jb(J()("Name", c.name)("Description", c.desc)("ChannelID", b64(id)));)
F(void, ChannelsManager, leaveChannel, (, jbyteArray ch), CH m->joined.erase(id); joined(m, id, true);)
F(jbyteArray, ChannelsManager, getChannels, (), set<S> s; for (auto& j : me<CM>(t)->joined) s.insert(j.first); return jb(arr(s));)
F(jbyteArray, ChannelsManager, getShareURL, (, jlong c, jstring host, jlong uses, jbyteArray ch), id<Cmix>(c); CH
  return jb(J()("URL", str(host) + "?channel=" + b64(id) + "&maxUses=" + to_string(uses))("Password", chans[id].level ? b64(digest("password" + id)) : ""));)
F(jbyteArray, ChannelsManager, sendMessage, (, jbyteArray ch, jstring s, jlong, jbyteArray, jbyteArray), return post(t, ch, TEXT, str(s));)
F(jbyteArray, ChannelsManager, sendReply, (, jbyteArray ch, jstring s, jbyteArray re, jlong, jbyteArray, jbyteArray), return post(t, ch, TEXT, str(s), bytes(re));)
F(jbyteArray, ChannelsManager, sendReaction, (, jbyteArray ch, jstring s, jbyteArray re, jlong, jbyteArray), return post(t, ch, REACTION, str(s), bytes(re));)
F(jbyteArray, ChannelsManager, sendGeneric, (, jbyteArray ch, jlong ty, jbyteArray s, jlong, jboolean, jbyteArray, jbyteArray), return post(t, ch, ty, bytes(s));)
F(jbyteArray, ChannelsManager, sendInvite, (, jbyteArray ch, jbyteArray s, jstring, jstring, jlong, jbyteArray, jbyteArray), return post(t, ch, INVITE, bytes(s));)
F(jbyteArray, ChannelsManager, sendSilent, (, jbyteArray ch, jlong, jbyteArray), return post(t, ch, SILENT, "");)
F(void, ChannelsManager, registerReceiveHandler, (, jlong c, jobject f, jstring, jboolean, jboolean, jboolean), id<Cmix>(c); me<CM>(t)->ls.push_back(global(f));)
F(void, ChannelsManager, replayChannel, (, jbyteArray ch), CH for (Msg& g : chans[id].msgs) if (!g.del) deliver(m, g.json);)
F(jboolean, ChannelsManager, isChannelAdmin, (, jbyteArray ch), return me<CM>(t)->admin.count(bytes(ch));)
F(jbyteArray, ChannelsManager, exportChannelAdminKey, (, jbyteArray ch, jstring pw), S id = bytes(ch);
  if (!me<CM>(t)->admin.count(id)) throw S("not the channel's admin");
  return jb(seal(str(pw), chan(id).admin));)
F(void, ChannelsManager, importChannelAdminKey, (, jbyteArray ch, jstring pw, jbyteArray k), S id = bytes(ch);
  if (unseal(str(pw), bytes(k)) != chan(id).admin) throw S("not the channel's admin key");
  admin(me<CM>(t), id, true);)
F(jboolean, ChannelsManager, verifyChannelAdminKey, (, jbyteArray ch, jstring pw, jbyteArray k), return unseal(str(pw), bytes(k)) == chan(bytes(ch)).admin;)
F(void, ChannelsManager, deleteChannelAdminKey, (, jbyteArray ch), admin(me<CM>(t), bytes(ch), false);)
F(jbyteArray, ChannelsManager, sendAdminGeneric, (, jbyteArray ch, jlong ty, jbyteArray s, jlong, jboolean, jbyteArray), return post(t, ch, ty, bytes(s), "", true);)
F(jbyteArray, ChannelsManager, deleteMessage, (, jbyteArray ch, jbyteArray g, jbyteArray), S id = bytes(g); jbyteArray r = post(t, ch, DELETE, "", id, true);
  for (Msg& x : chans[bytes(ch)].msgs) x.del |= x.id == id;
  return r;)
F(jbyteArray, ChannelsManager, pinMessage, (, jbyteArray ch, jbyteArray g, jboolean unpin, jlong, jbyteArray), return post(t, ch, PIN, unpin ? "unpin" : "pin", bytes(g), true);)
F(jbyteArray, ChannelsManager, muteUser, (, jbyteArray ch, jbyteArray u, jboolean unmute, jlong, jbyteArray), jbyteArray r = post(t, ch, MUTE, unmute ? "unmute" : "mute", bytes(u), true);
  set<S>& s = chans[bytes(ch)].muted;
  if (unmute) s.erase(bytes(u)); else s.insert(bytes(u));
  return r;)
F(jbyteArray, ChannelsManager, getMutedUsers, (, jbyteArray ch), CH return jb(arr(chans[id].muted));)
F(jboolean, ChannelsManager, muted, (, jbyteArray ch), CH return chans[id].muted.count(m->pk);)
F(void, ChannelsManager, setNickname, (, jstring n, jbyteArray ch), CH x.nick = str(n);)
F(jstring, ChannelsManager, getNickname, (, jbyteArray ch), CH if (x.nick.empty()) throw S("no nickname set"); return js(x.nick);)
F(void, ChannelsManager, deleteNickname, (, jbyteArray ch), CH x.nick.clear();)
F(void, ChannelsManager, enableDirectMessages, (, jbyteArray ch), CH x.dm = true;)
F(void, ChannelsManager, disableDirectMessages, (, jbyteArray ch), CH x.dm = false;)
F(jboolean, ChannelsManager, areDMsEnabled, (, jbyteArray ch), CH return x.dm;)
F(void, ChannelsManager, setMobileNotificationsLevel, (, jbyteArray ch, jlong lv, jlong), CH x.level = lv;)
F(jlong, ChannelsManager, getNotificationLevel, (, jbyteArray ch), CH return x.level;)
F(jlong, ChannelsManager, getNotificationStatus, (, jbyteArray ch), CH return x.level != NOTIFY_NONE;)

// ChannelsFileTransfer: an upload is complete at once and can be downloaded by any transfer
struct FT : Ided { set<S> sent, got; };
struct Tracker : O { jlong n = 0, st = 0; };
static map<S, S> files;  // every uploaded file, by file ID
static void progress(jobject f, const S& fid, bool up) {
  S& d = files[fid]; Tracker* k = new Tracker; k->n = (d.size() + PART - 1) / PART; k->st = up ? SENT : RECEIVED;
  J j; j("FileID", b64(fid)).b("Completed", true)("Transferred", k->n)("Total", k->n);
  if (up) j.r("FileLink", J()("FileID", b64(fid))("Size", d.size())("Parts", k->n)); else j("Data", b64(d));
  cb(f, "callback", "([BLbindings/ChFilePartTracker;Ljava/lang/Exception;)V", jb(j), mk("bindings/ChFilePartTracker", k), 0);
}
static S fileID(jbyteArray json) { S id = unb64(jget(bytes(json), "FileID")); known(files, id, "file"); return id; }
F(jint, ChFilePartTracker, _1_1New, (), return put(new Tracker);)
F(jlong, ChFilePartTracker, getNumParts, (), return me<Tracker>(t)->n;)
F(jlong, ChFilePartTracker, getPartStatus, (, jlong i), Tracker* k = me<Tracker>(t); return i >= 0 && i < k->n ? k->st : 0;)
F(jint, ChannelsFileTransfer, _1_1New, (), return reg(new FT);)
F(jlong, ChannelsFileTransfer, getExtensionBuilderID, (), return me<FT>(t)->id;)
F(jlong, ChannelsFileTransfer, maxFileNameLen, (), return MAX_NAME;)
F(jlong, ChannelsFileTransfer, maxFileSize, (), return MAX_SIZE;)
F(jlong, ChannelsFileTransfer, maxFileTypeLen, (), return MAX_TYPE;)
F(jlong, ChannelsFileTransfer, maxPreviewSize, (), return MAX_PREVIEW;)
F(jbyteArray, ChannelsFileTransfer, upload, (, jbyteArray data, jfloat, jobject f, jlong), S d = bytes(data);
  if (d.empty() || (jlong)d.size() > MAX_SIZE) throw S(d.empty() ? "empty file" : "file larger than maxFileSize");
  S id = digest("file" + d); files[id] = d; me<FT>(t)->sent.insert(id); progress(f, id, true);
  return jb(id);)
F(void, ChannelsFileTransfer, retryUpload, (, jbyteArray json, jobject f, jlong), S id = fileID(json); known(me<FT>(t)->sent, id, "file"); progress(f, id, true);)
F(void, ChannelsFileTransfer, registerSentProgressCallback, (, jbyteArray id, jobject f, jlong), known(me<FT>(t)->sent, bytes(id), "file"); progress(f, bytes(id), true);)
F(void, ChannelsFileTransfer, closeSend, (, jbyteArray id), FT* x = me<FT>(t); known(x->sent, bytes(id), "file"); x->sent.erase(bytes(id));)
F(jbyteArray, ChannelsFileTransfer, send, (, jbyteArray ch, jbyteArray link, jstring n, jstring ty, jbyteArray pv, jlong, jbyteArray, jbyteArray),
  if ((jlong)str(n).size() > MAX_NAME || (jlong)str(ty).size() > MAX_TYPE || (jlong)bytes(pv).size() > MAX_PREVIEW) throw S("file name, type or preview too long");
  S id = fileID(link);
  return jb(J()("FileID", b64(id))("ChannelID", b64(bytes(ch)))("Name", str(n))("Type", str(ty))("Preview", b64(bytes(pv)))("Size", files[id].size()));)
F(jbyteArray, ChannelsFileTransfer, download, (, jbyteArray json, jobject f, jlong), S id = fileID(json); me<FT>(t)->got.insert(id); progress(f, id, false); return jb(id);)
F(void, ChannelsFileTransfer, registerReceivedProgressCallback, (, jbyteArray id, jobject f, jlong), known(me<FT>(t)->got, bytes(id), "file"); progress(f, bytes(id), false);)

// DMClient: a message reaches the client with the partner's public key and token
struct DM : Who { Cmix* cmix; jobject rcv, cbs; S nick; set<S> blocked; map<S, jlong> level; };
enum Kind { DM_TEXT, DM_REPLY, DM_REACTION, DM_RAW, DM_DELETE };
#define RCV "[BLjava/lang/String;Ljava/lang/String;[B[BIJJJJ)J"
static jbyteArray dm(jobject t, jbyteArray to, jint tok, Kind k, const S& text, const S& re = "") {
  DM* s = me<DM>(t); S pk = bytes(to); jlong r = ++rounds, ts = now(); vector<DM*> ps;
  S mid = digest("direct" + s->pk + pk + to_string(k) + text + re + to_string(r));
  for (auto& x : ids) if (DM* d = dynamic_cast<DM*>(x.second.get())) if (d->pk == pk && (jint)d->tok == tok) ps.push_back(d);
  jbyteArray m = jb(mid), from = jb(s->pk), rt = jb(re); jstring n = js(s->nick), y = js(text);
  if (ps.empty()) for (jobject f : s->cmix->errs) cb(f, "report", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", js("DMClient"), js("no client has public key " + b64(pk)), js(""));
  for (DM* p : ps) {
    if (p->blocked.count(s->pk)) continue;
    if (k == DM_TEXT) cb(p->rcv, "receiveText", "(" RCV, m, n, y, from, from, (jint)s->tok, 0LL, ts, r, RECEIVED);
    else if (k == DM_RAW) cb(p->rcv, "receive", "([BLjava/lang/String;[B[B[BIJJJJJ)J", m, n, jb(text), from, from, (jint)s->tok, 0LL, ts, r, RECEIVED, 0LL);
    else if (k == DM_DELETE) cb(p->rcv, "deleteMessage", "([B[B)Z", rt, from);
    else cb(p->rcv, k == DM_REPLY ? "receiveReply" : "receiveReaction", "([B" RCV, m, rt, n, y, from, from, (jint)s->tok, 0LL, ts, r, RECEIVED);
  }
  cb(s->rcv, "updateSentStatus", "(J[BJJJ)V", ++seq, m, ts, r, SENT);
  return jb(J()("MessageID", b64(mid))("Round", r));
}
static void block(jobject t, jbyteArray pk, bool on) {
  DM* d = me<DM>(t); S k = bytes(pk);
  if (on) d->blocked.insert(k); else d->blocked.erase(k);
  cb(d->cbs, "eventUpdate", "(J[B)V", EV_BLOCKED, jb(J()("PubKey", b64(k)).b("Blocked", on)));
}
F(jint, DMClient, _1_1NewDMClient, (, jlong c, jlong, jbyteArray p, jobject b, jobject cbs),
  unique_ptr<DM> d(new DM); d->cmix = id<Cmix>(c); who(d.get(), p); d->cbs = global(cbs);
  jobject r = e->CallObjectMethod(b, e->GetMethodID(e->GetObjectClass(b), "build", "(Ljava/lang/String;)Lbindings/DMReceiver;"), js(b64(d->pk)));
  if (e->ExceptionCheck()) throw 0;
  d->rcv = global(r);
  return reg(d.release());)
F(jlong, DMClient, getID, (), return me<DM>(t)->id;)
F(jbyteArray, DMClient, getPublicKey, (), return jb(me<DM>(t)->pk);)
F(jlong, DMClient, getToken, (), return me<DM>(t)->tok;)
F(jbyteArray, DMClient, getIdentity, (), return jb(ident(me<DM>(t)));)
F(jbyteArray, DMClient, exportPrivateIdentity, (, jstring pw), return jb(seal(str(pw), me<DM>(t)->priv));)
F(jbyteArray, DMClient, getShareURL, (, jstring host), DM* d = me<DM>(t);
  return jb(J()("URL", str(host) + "?token=" + to_string(d->tok) + "&pubKey=" + b64(d->pk))("Password", ""));)
F(jbyteArray, DMClient, sendText, (, jbyteArray to, jint tok, jstring s, jlong, jbyteArray), return dm(t, to, tok, DM_TEXT, str(s));)
F(jbyteArray, DMClient, sendReply, (, jbyteArray to, jint tok, jstring s, jbyteArray re, jlong, jbyteArray), return dm(t, to, tok, DM_REPLY, str(s), bytes(re));)
F(jbyteArray, DMClient, sendReaction, (, jbyteArray to, jint tok, jstring s, jbyteArray re, jbyteArray), return dm(t, to, tok, DM_REACTION, str(s), bytes(re));)
F(jbyteArray, DMClient, send, (, jbyteArray to, jint tok, jlong, jbyteArray s, jlong, jbyteArray), return dm(t, to, tok, DM_RAW, bytes(s));)
F(jbyteArray, DMClient, sendInvite, (, jbyteArray to, jint tok, jbyteArray url, jstring d, jstring s, jbyteArray),
  return dm(t, to, tok, DM_RAW, J()("Text", str(s))("InviteLink", bytes(url))("Description", str(d)));)
F(jbyteArray, DMClient, sendSilent, (, jbyteArray to, jint tok, jbyteArray), return dm(t, to, tok, DM_RAW, "");)
F(jbyteArray, DMClient, deleteMessage, (, jbyteArray to, jint tok, jbyteArray g, jbyteArray), return dm(t, to, tok, DM_DELETE, "", bytes(g));)
F(void, DMClient, blockPartner, (, jbyteArray pk), block(t, pk, true);)
F(void, DMClient, unblockPartner, (, jbyteArray pk), block(t, pk, false);)
F(jboolean, DMClient, isBlocked, (, jbyteArray pk), return me<DM>(t)->blocked.count(bytes(pk));)
F(jbyteArray, DMClient, getBlockedPartners, (), return jb(arr(me<DM>(t)->blocked));)
F(void, DMClient, setNickname, (, jstring n), me<DM>(t)->nick = str(n);)
F(jstring, DMClient, getNickname, (), DM* d = me<DM>(t); if (d->nick.empty()) throw S("no nickname set"); return js(d->nick);)
F(void, DMClient, setMobileNotificationsLevel, (, jbyteArray pk, jlong lv), me<DM>(t)->level[bytes(pk)] = lv;)
F(jlong, DMClient, getNotificationLevel, (, jbyteArray pk), auto& l = me<DM>(t)->level; return l.count(bytes(pk)) ? l[bytes(pk)] : NOTIFY_ALL;)
