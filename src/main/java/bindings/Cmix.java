package bindings;

import go.Seq;

import java.util.Arrays;

/**
 * Cmix object in bindings layer used to track various object in a session.
 * <p>
 * To learn about the proper way to access the bindings-layer types in Go from
 * Java, see the package-level documentation.
 */
public final class Cmix implements Seq.Proxy {
	static { Bindings.touch(); }
	private final int refnum;
	/**
	 * Each call adds one Go-side reference for the same number. The number itself never changes,
	 * because the field is final.
	 */
	@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
	}
	/**
	 * Adopts an existing Go object by reference number rather than allocating one. trackGoRef
	 * links its release to this proxy being collected.
	 */
	Cmix(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	
	/**
	 * Allocates a new Go object through __New. Every native method below acts on that object via
	 * refnum.
	 */
	public Cmix() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public native long addHealthCallback(NetworkHealthCallback f);
	
	public native void changeNumberOfNodeRegistrations(long toRegister, long timeoutMS) throws Exception;
	
	public native Connection connect(long e2eObjectID, byte[] recipientContact, byte[] e2eParamsJSON) throws Exception;
	
	public native AuthenticatedConnection connectWithAuthentication(long e2eObjectID, byte[] recipientContact, byte[] e2eParamsJSON) throws Exception;
	
	public native byte[] ekvGet(String key) throws Exception;
	
	public native void ekvSet(String key, byte[] value) throws Exception;
	
	public native long getID();
	
	public native byte[] getNodeRegistrationStatus() throws Exception;
	
	public native byte[] getReceptionID();
	
	public native byte[] getReceptionRegistrationValidationSignature();
	
	public native RemoteKV getRemoteKV();
	
	public native byte[] getRunningProcesses() throws Exception;
	
	public native boolean hasRunningProcessies();
	
	public native boolean isHealthy();
	
	public native byte[] isReady(double threshold) throws Exception;
	
	public native byte[] makeLegacyReceptionIdentity() throws Exception;
	
	public native byte[] makeReceptionIdentity() throws Exception;
	
	public native long networkFollowerStatus();
	
	public native void pauseNodeRegistrations(long timeout) throws Exception;
	
	public native boolean readyToSend();
	
	public native void registerClientErrorCallback(ClientError cb);
	
	public native void removeHealthCallback(long funcID);
	
	public native void setTrackNetworkPeriod(long periodMS);
	
	public native void startNetworkFollower(long timeoutMS) throws Exception;
	
	public native void stopNetworkFollower() throws Exception;
	
	public native void trackServices(TrackServicesCallback cb);
	
	public native void trackServicesWithIdentity(long e2eID, TrackServicesCallback cb, TrackCompressedServicesCallback compressedServicesTrackerCB) throws Exception;
	
	public native boolean waitForNetwork(long milliseconds);
	
	/**
	 * WaitForRoundResult allows the caller to get notified if a round has
	 * completed, successfully or not. roundList is the byte representation of
	 * a list of rounds that will be checked.
	 * <p>
	 * The timeout is the duration with no network interaction upon which it will
	 * error out
	 */
	public native void waitForRoundResult(byte[] roundList, MessageDeliveryCallback mdc, long timeoutMS) throws Exception;
	
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof Cmix)) {
			return false;
		}
		// No state takes part in equality, so every Cmix equals every other Cmix. The constant
		// hash of 1 keeps hashCode consistent with that.
		return true;
	}
	@Override public int hashCode() {
		return Arrays.hashCode(new Object[] {});
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		// Always prints Cmix{}, with no session details.
		b.append("Cmix").append("{");
		return b.append("}").toString();
	}
}
