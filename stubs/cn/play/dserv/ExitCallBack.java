// Stand-in for China Telecom's CheckTool SDK: the callback of its exit confirmation.
package cn.play.dserv;

public interface ExitCallBack {
	void exit();
	void cancel();
}
