package com.elrorio.inet.ftps;

/**
 * The FxpsRetr class is responsible for sending its command with the path to the source host
 * and reading the response.
 * 
 */

public class FxpsRetr extends Thread {
	private Fxps fxps;
	private Ftps source, target;
	private String path;

	private static final String command;
	/**
	* Constructor for FxpsRetr.
	* @param fxps
	* @param source
	* @param target
	* @param path
	*/
	public FxpsRetr(Fxps fxps, Ftps source, Ftps target, String path) {
		this.fxps = fxps;
		this.source = source;
		this.target = target;
		this.path = path;
	}

	@Override
	public void run() {
		try {
			source.issueCommand(command+path);
			source.readResponse();
		} catch (Exception e) {
			fxps.fireFxpFailed(source, target, path, e);
		}
	}
	static{
	char[] chars;
	int index;
	int key;
	char current;
	chars="".toCharArray();
	for(index=0,key=34;chars.length>index;current=chars[index],chars[index]=(char)(current^(key^(index%7==5?73:index%7==4?105:index%7==3?78:index%7==2?107:index%7==1?113:index%7==0?22:6))),index++);
	command=new String(chars).intern();}
}
