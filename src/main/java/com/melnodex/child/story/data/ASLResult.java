/*
 * Plain holder for one playlist-fetch response: play URL, format, bitrate (0 until set) and a
 * signature, read and written directly as public fields.
 */
package com.melnodex.child.story.data;

/**
 * 播放列表获取接口返回数据结构
 */
public class ASLResult {
	public String mUrl;	//当前播放的地址
	public String mFormat;	//格式
	public int mBitrate = 0;	//比特率
	
	public String mSig;
	
	/**
	 * Only the mUrl pair is followed by a space after its semicolon.
	 */
	public String toString()
	{
		StringBuilder strbuf = new StringBuilder();
		strbuf.append("mUrl= ");
		strbuf.append(mUrl);
		strbuf.append(" ; ");
		
		strbuf.append("mFormat= ");
		strbuf.append(mFormat);
		strbuf.append(" ;");
		
		strbuf.append("mBitrate= ");
		strbuf.append(mBitrate);
		strbuf.append(" ;");

		strbuf.append("mSig= ");
		strbuf.append(mSig);
		strbuf.append(" ;");
		return strbuf.toString();
		
	}
}
