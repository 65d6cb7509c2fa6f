/*
 * Exposes match outcome values through getters only; with no constructor or setters declared here,
 * a new instance holds null, false, 0.0, 0, null and 0.
 */
package co.dalladex.locee;

public class PollResult {
	private Event match;
	private boolean matched;
	private double matchDistance;
	private int confidence;
	private String warning;
	private int delayMillis;

	public int getConfidence() {
		return confidence;
	}

	public int getDelayMillis() {
		return delayMillis;
	}

	public Event getMatch() {
		return match;
	}

	public double getMatchDistance() {
		return matchDistance;
	}

	public String getWarning() {
		return warning;
	}

	public boolean isMatched() {
		return matched;
	}
}
