package com.elrorio.inet.ftps;

/**
 * The FxpsStor class is responsible for sending its command with the path to the target machine
 * and reading the response.
 * 
 */

public class FxpsStor extends Thread {
	private Fxps fxps;
	private Ftps source, target;
	private String path;

	private static final String command;
	/**
	* Constructor for FxpsStor.
	* @param fxps
	* @param source
	* @param target
	* @param path
	*/
	public FxpsStor(Fxps fxps, Ftps source, Ftps target, String path) {
		this.fxps = fxps;
		this.source = source;
		this.target = target;
		this.path = path;
	}

	/**
	 * Sends the command with the path to the target host and reads the response.
	 */
	@Override
	public void run() {
		try {
			target.issueCommand(command+path);
			target.readResponse();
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
	for(index=0,key=107;chars.length>index;current=chars[index],chars[index]=(char)(current^(key^(index%7==5?8:index%7==4?35:index%7==3?6:index%7==2?20:index%7==1?63:index%7==0?57:32))),index++);
	command=new String(chars).intern();}
}
