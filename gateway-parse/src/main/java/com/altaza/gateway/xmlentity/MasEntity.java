/*
 * Holds MAS extension parameters: a JDBC URL, a sequence id prefix and a begin time kept as text.
 * It also holds integer sizes, wait times and a maximum time for the MT and MO sides, plus a day
 * count. All are set only, and the integer fields start at 0.
 */
package com.altaza.gateway.xmlentity;

/**
 * MAS 网关(mas).
 */
public class MasEntity extends AbstractEntity {

	/** Mas 的扩展参数 */
	public class MasExtendData extends AbstractExtendData {
		private String jdbcUrl;
		private String seqIdPrefix;
		/**
		 * Kept as a String, so no time format is checked when it is set.
		 */
		private String beginTime;
		private int masMTSize;
		private int masMTWaitTime;
		private int masMTMaxTime;
		private int masMOSize;
		private int masMOWaitTime;
		private int beforeDay;

		public void setJdbcUrl(String jdbcUrl) {
			this.jdbcUrl = jdbcUrl;
		}

		public void setSeqIdPrefix(String seqIdPrefix) {
			this.seqIdPrefix = seqIdPrefix;
		}

		public void setBeginTime(String beginTime) {
			this.beginTime = beginTime;
		}

		public void setMasMTSize(int masMTSize) {
			this.masMTSize = masMTSize;
		}

		public void setMasMTWaitTime(int masMTWaitTime) {
			this.masMTWaitTime = masMTWaitTime;
		}

		public void setMasMTMaxTime(int masMTMaxTime) {
			this.masMTMaxTime = masMTMaxTime;
		}

		public void setMasMOSize(int masMOSize) {
			this.masMOSize = masMOSize;
		}

		public void setMasMOWaitTime(int masMOWaitTime) {
			this.masMOWaitTime = masMOWaitTime;
		}

		public void setBeforeDay(int beforeDay) {
			this.beforeDay = beforeDay;
		}
	}
}
