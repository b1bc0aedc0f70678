/*
 * Loads plugin classes named in a string-array resource, creates one instance of each, and
 * forwards the application lifecycle to them. onCreate runs a fixed order: loadPluginClasses fills
 * the plugins list through registerPlugin, initPlugins creates and binds an instance per entry,
 * then each instance gets onCreate. The plugins list is the only shared state, and the later
 * callbacks walk it and skip entries without an instance. When shouldInit returns false the list
 * stays null and every forwarding callback does nothing.
 */
package com.quaralia.plugin.application;

import android.content.res.Configuration;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.reflect.ResManager;

import java.util.ArrayList;

/**
 * 扩展元件化基础框架Application
 */
public abstract class PluginApplication extends FrmApplication
{
	/**
	 * Null until the first registration; kept in registration order, which is also the order in
	 * which plugins receive every callback.
	 */
	private ArrayList<PluginInfo> plugins;

	@Override
	@CallSuper
	public void onCreate() {
		super.onCreate();
		if (!shouldInit()) {
			return;
		}
		// Registration has to finish before initPlugins, because only listed entries are
		// instantiated and only instantiated ones get onCreate.
		loadPluginClasses();
		initPlugins();
		// 调用各个plugin的onCreate方法
		if (plugins != null && plugins.size() > 0) {
			for (PluginInfo plugin : plugins) {
				if (plugin != null && plugin.instance != null) {
					plugin.instance.onCreate();
				}
			}
		}
	}

	/**
	 * 加载plugin的类路径数据
	 */
	protected void loadPluginClasses() {
		int arrayID = ResManager.getResourseIdByName("array",
				"plugin_provider");
		if (arrayID > 0) {
			String[] plugins_provider = getResources().getStringArray(
					arrayID);
			for (String provider : plugins_provider) {
				if (!TextUtils.isEmpty(provider)) {
					try {
						Class<?> p = Class.forName(provider);
						// Only direct subclasses of Plugin pass; a class extending a Plugin
						// subclass, or any other class, is skipped silently.
						if (p != null && p.getSuperclass() == Plugin.class) {
							@SuppressWarnings("unchecked")
							Class<? extends Plugin> plugin = (Class<? extends Plugin>) p;
							registerPlugin(plugin);
						}
					} catch (ClassNotFoundException e) {
						// A missing class is printed and skipped, so the remaining providers still
						// load.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 注册Plugin
	 *
	 * @param p
	 */
	protected void registerPlugin(@NonNull Class<? extends Plugin> p) {
		if (plugins == null) {
			plugins = new ArrayList<>();
		}
		if (plugins.size() > 0) {
			boolean isRegisted = false;
			for (PluginInfo info : plugins) {
				// Duplicates are matched by class name, so a provider listed twice yields one
				// entry.
				if (p.getName().equals(info.pluginClass.getName())) {
					isRegisted = true;
					break;
				}
			}
			if (isRegisted) {
				return;
			}
		}
		PluginInfo info = new PluginInfo(p);
		plugins.add(info);
	}

	private void initPlugins() {
		if (plugins != null && plugins.size() > 0) {
			for (PluginInfo info : plugins) {
				if (info != null) {
					try {
						// Needs an accessible no-arg constructor; on failure the instance stays
						// null and every later callback skips this entry.
						info.instance = info.pluginClass.newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					if (info.instance != null) {
						info.instance.setApplication(this);
					}
				}
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (plugins != null && plugins.size() > 0) {
			for (PluginInfo info : plugins) {
				if (info != null && info.instance != null) {
					info.instance.onTerminate();
				}
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (plugins != null && plugins.size() > 0) {
			for (PluginInfo info : plugins) {
				if (info != null && info.instance != null) {
					info.instance.onLowMemory();
				}
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (plugins != null && plugins.size() > 0) {
			for (PluginInfo info : plugins) {
				if (info != null && info.instance != null) {
					info.instance.onTrimMemory(level);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (plugins != null && plugins.size() > 0) {
			for (PluginInfo info : plugins) {
				if (info != null && info.instance != null) {
					info.instance.onConfigurationChanged(newConfig);
				}
			}
		}
	}
}
