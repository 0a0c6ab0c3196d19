package com.normetro.rtsp;

public interface PackageNames {
	
	
	/* START AUTO STRING DECODE */
	String RTSP_HEADERS_PACKAGE = initRtspHeadersPackage();
	static String initRtspHeadersPackage() {
char[] buf = "".toCharArray();
for(int i = 0, n = buf.length; i < n; i++) {
buf[i] = (char)(buf[i] ^ (i%5==0?0x1b:i%5==1?0x37:i%5==2?0x65:i%5==3?0x16:0x2d));
}
return new String(buf).intern();
}
	/* END AUTO STRING DECODE */
}
