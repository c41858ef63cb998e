package push.lite.pelmetra.com;

public interface TypeDefine {
	/** Log levels, as PelmetraLib.LOG takes them: verbose, debug, info, warning, error. */
	enum LL { V, D, I, W, E }

	/** Whether the app's task is in the foreground or in the background. */
	enum CurrentTask { foreground, background }
}
