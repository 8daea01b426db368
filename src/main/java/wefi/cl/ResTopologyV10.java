/*
 * Carries a topology response: a list of access point results and a community cache result, added
 * to the session id and error code that ResponseV10 holds, all serialized together.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class ResTopologyV10 extends ResponseV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	private ApRes[] apList;
	private CommCacheRes communityCacheRes;

	public ApRes[] getApList() {
		return apList;
	}
	public void setApList(ApRes[] apList) {
		this.apList = apList;
	}
	public CommCacheRes getCommunityCacheRes() {
		return communityCacheRes;
	}
	public void setCommunityCacheRes(CommCacheRes communityCacheRes) {
		this.communityCacheRes = communityCacheRes;
	}
	/**
	 * Arrays.toString prints a null apList as null and otherwise each ApRes through its own
	 * toString; the ResponseV10 fields come last through super.toString().
	 */
	@Override
	public String toString() {
		return "ResTopologyV10{" +
				"apList=" + Arrays.toString(apList) +
				", communityCacheRes=" + communityCacheRes +
				", " + super.toString() +
				'}';
	}
}
