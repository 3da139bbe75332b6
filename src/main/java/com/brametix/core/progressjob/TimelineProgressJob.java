package com.brametix.core.progressjob;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.github.pagehelper.PageInfo;

/**
 * Runs {@link #processLogic(IProgressMonitor)} off the UI thread under a cancellable progress dialog
 * on the control's shell, keeps its result and then calls the callback on the UI thread. A failed
 * run leaves an empty result.
 */
public abstract class TimelineProgressJob<T> implements IProgressLoaderJob<T> {

	private static final Logger logger = LoggerFactory.getLogger(TimelineProgressJob.class);

	private final Control control;
	private volatile PageInfo<T> resultData;

	public TimelineProgressJob(Control control) {
		this.control = control;
	}

	public abstract PageInfo<T> processLogic(IProgressMonitor monitor);

	@Override
	public void runJob(JobCallback<T> callback) {
		resultData = null;
		control.getDisplay().syncExec(() -> {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(control.getShell());
			try {
				dialog.run(true, true, monitor -> resultData = processLogic(monitor));
			} catch (InvocationTargetException | InterruptedException e) {
				logger.error("progress job failed", e);
			}
			if (resultData == null) {
				resultData = new PageInfo<>(new ArrayList<>());
			}
			callback.done(this);
		});
	}

	@Override
	public PageInfo<T> getResultData() {
		return resultData;
	}
}
