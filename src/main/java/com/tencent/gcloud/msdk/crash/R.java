package com.tencent.gcloud.msdk.crash;

public final class R
{
	public static final class string
	{
		public static final int app_name =0x7F0C0028;
		private string() {}
	}
	private R() {}
}
