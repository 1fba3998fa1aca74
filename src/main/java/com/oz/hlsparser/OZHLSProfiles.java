package com.oz.hlsparser;

import java.util.ArrayList;
import java.util.List;

/** The profiles of a master playlist, in the order it lists them. */
public class OZHLSProfiles {

	final List<OZHLSProfile> profiles = new ArrayList<>();

	/** The profile whose bandwidth in kbit/s is nearest to kbps; the first one on a tie. */
	public OZHLSProfile getClosest(int kbps) {
		OZHLSProfile closest = null;
		for (OZHLSProfile profile : profiles) {
			if (closest == null || Math.abs(profile.bandwidth / 1000.0 - kbps) < Math.abs(closest.bandwidth / 1000.0 - kbps)) {
				closest = profile;
			}
		}
		return closest;
	}
}
