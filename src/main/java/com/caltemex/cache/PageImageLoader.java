/*
 * Puts page images into ImageViews. A page found in the disk cache is shown at once on the calling
 * thread. Otherwise a single worker thread renders it through the content view, saves it to the
 * disk cache and posts it back to the handler's thread for display. viewPageMap holds the page
 * each view should currently show. Tasks check it before rendering, after rendering and just
 * before setting the bitmap, so a view that was rebound meanwhile keeps its newer page. stop and
 * resume are called in pairs: resume locks the content view's screen and stop unlocks it.
 */
package com.caltemex.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.caltemex.showpdf.DJContentView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PageImageLoader {
	private DiskBitmapCache diskCache;
	private ExecutorService executor;
	private Map<ImageView, Integer> viewPageMap;
	private DJContentView contentView;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the loader, so
	 * ShowBitmapTask runs on that thread and the loader must be built on the UI thread.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Set by stop and cleared by resume. It is volatile so the worker thread sees the change
	 * between its checks.
	 */
	private volatile boolean stopped;
	/**
	 * Set by resume and consumed by the first LoadPageTask that runs afterwards, which restores
	 * drawing on the content view once before rendering.
	 */
	private volatile boolean redrawPending;

	public PageImageLoader(Context context, DJContentView contentView) {
		super();
		this.contentView = contentView;
		diskCache = new DiskBitmapCache(context);
		// A single worker means pages render one at a time, in the order display submitted them.
		executor = Executors.newFixedThreadPool(1);
		viewPageMap = Collections
				.synchronizedMap(new WeakHashMap<ImageView, Integer>());// 将内存垃圾收集的信息告知程序。使内存资源更有效利用。
	}
	
	public PageImageLoader(Context context, DJContentView contentView,
			String cacheDirStr) {
		super();
		this.contentView = contentView;
		diskCache = new DiskBitmapCache(context, cacheDirStr);
		executor = Executors.newFixedThreadPool(1);
		viewPageMap = Collections
				.synchronizedMap(new WeakHashMap<ImageView, Integer>());// 将内存垃圾收集的信息告知程序。使内存资源更有效利用。
	}

	/**
	 * Returns null when there is no content view, and a null bitmap makes LoadPageTask quit
	 * without caching or showing anything.
	 */
	private synchronized Bitmap renderPage(int page, int width, int height,
			float scale, int fitDevice) {
		return (contentView != null) ? contentView.getBitmapNoResetNoWait(page,
				width, height, scale, fitDevice) : null;
	}

	class LoadPageTask implements Runnable {
		private ImageView view;
		private int page;
		private int width, height;
		private float scale;
		private int fitDevice;

		LoadPageTask(ImageView view, int page, int width, int height,
				float scale, int fitDevice) {
			this.view = view;
			this.page = page;
			this.width = width;
			this.height = height;
			this.scale = scale;
			this.fitDevice = fitDevice;
		}

		@Override
		public void run() {
			if (isStale(view, page)) {
				return;
			}
			if (stopped) {
				return;
			}
			// Only the first task after resume gets here, because the flag is cleared before
			// drawing is restored.
			if (redrawPending) {
				redrawPending = false;
				contentView.cancelDrawWait();
				contentView.recoverDraw();
			}
			Bitmap b = null;
			if (!stopped) {
				b = renderPage(page, width, height, scale, fitDevice);
			}
			if (b == null)
				return;

			// The page is cached even if the view goes stale below, so a later display of the same
			// page finds it on disk.
			diskCache.savePage(page, b); // 显示时即缓存

			// Checked again because a display call may have rebound the view to another page
			// during the render.
			if (isStale(view, page)) {
				return;
			}
			if (stopped) {
				return;
			}
			mainHandler.post(new ShowBitmapTask(b, view, page));// main handler里主要完成bitmap去显示(setImageBitemap)
			//围绕viewPageMap与当前bitmap展开
		}

	}

	class ShowBitmapTask implements Runnable {
		private Bitmap bitmap;
		private ImageView view;
		private int page;

		public ShowBitmapTask(Bitmap bitmap, ImageView view, int page) {
			this.bitmap = bitmap;
			this.view = view;
			this.page = page;
		}

		@Override
		public void run() {
			// A final check on the UI thread, since the view can be rebound between posting and
			// running.
			if (isStale(view, page)) {
				return;
			}
			if (view != null && bitmap != null)
				view.setImageBitmap(bitmap);
		}

	}

	public int display(ImageView view, int page, int width, int height,
			float scale, int fitDevice) {
		if (stopped) {
			return 0;
		}
		// A cache hit is shown at once on the calling thread and also records the page in viewPageMap.
		Bitmap b = diskCache.getPage(page);
		if (b != null) {
			viewPageMap.put(view, page);
			view.setImageBitmap(b);
		} else {
			viewPageMap.put(view, page); // 在主线程中操作
			// stop shuts the executor down, so the first cache miss after resume builds a fresh
			// single-thread pool.
			if (executor.isShutdown()) {
				executor = Executors.newFixedThreadPool(1);
			}
			if (stopped) {
				return 0;
			}
			executor.submit(new LoadPageTask(view, page, width, height, scale,
					fitDevice));
			// executor.submit是另起线程去操作队列(task:run)
		}
		// Returns 0 when the loader is stopped, and 1 when the page was shown or queued.
		return 1;
	}

	boolean isStale(ImageView view, int page) {
		// Example: a view bound to page 3 is then displayed with page 7, so the map holds 7 and
		// the pending task for page 3 finds 7 != 3 and drops out.
		int tag = viewPageMap.get(view);
		if (tag != page)
			return true;
		return false;
	}

	public void clearCache() {
		diskCache.clear();
	}

	public void resume() {
		stopped = false;
		redrawPending = true;
		if (contentView != null) {
			contentView.lockScreen();
			contentView.cancelAutoDrag();
		}
	}

	/**
	 * The order matters: the flag stops new work, shutdown refuses new tasks, and cancelDraw lets
	 * a running render end. The worker gets five seconds before it is interrupted, and only then
	 * is drawing restored and the screen unlocked.
	 */
	public void stop() {
		stopped = true;
		executor.shutdown();
		if (contentView != null) {
			contentView.cancelDraw(); // 让后台去操作，以免占用CPU时间
		}
		try {
			if (!executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
				executor.shutdownNow();
			}
		} catch (InterruptedException e) {
			System.out.println("awaitTermination interrupted: " + e);
			executor.shutdownNow();
		}
		if (contentView != null) {
			contentView.recoverDraw();
			contentView.recoveryBreakPoint();
			contentView.unLockScreen();
		}
	}
}
