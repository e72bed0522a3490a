/*
 * Examined body regions, stored by ordinal, so keep the constants' order.
 */
package fenlevio.domain;

public enum ExaminationType  {
	NASOPHARYNX, LARYNX, UNKNOWN, LEFT_EAR, RIGHT_EAR
}
