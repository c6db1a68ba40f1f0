/*
 * Serves the engine's sub-modules on request, each gated by a bit in featureFlags and by the
 * started and active states. The algorithm, authority, draw, global and recognition modules are
 * each created once, lazily, while locked on the engine. Edit, tool and canvas are taken from the
 * draw module, so they stay null until getDrawInterface has run. start and stop toggle
 * availability; release drops the modules and leaves the engine unavailable for good, since
 * nothing sets active back to true.
 */
package com.telsario.penEngine.sdk.local;

import android.content.Context;

import com.telsario.penEngine.sdk.AsaInkEngine;
import com.telsario.penEngine.sdk.algorithm.AlgorithmInterface;
import com.telsario.penEngine.sdk.algorithm.RecognizeAlgorithmInterface;
import com.telsario.penEngine.sdk.authority.AuthorityInterface;
import com.telsario.penEngine.sdk.canvas.CanvasInterface;
import com.telsario.penEngine.sdk.draw.DrawInterface;
import com.telsario.penEngine.sdk.edit.EditInterface;
import com.telsario.penEngine.sdk.global.GlobalInterface;
import com.telsario.penEngine.sdk.tool.ToolInterface;

/**
 * {@link com.telsario.penEngine.sdk.AsaInkEngine} 的本地实现。
 *
 * <p>按功能标志位控制子模块是否可用；canvas、edit、tool 子模块依赖 draw 实例。
 *
 * <p>调用 {@link #release()} 后引擎将进入不可用状态，不可复用。
 */
public class LocalInkEngine extends AsaInkEngine {

	// ------------------------------------------------------------------
	// 状态
	// ------------------------------------------------------------------
	public Context context;
	public String dataDir;
	public String appId;
	/**
	 * Both constructors set all seven bits, giving 127, so by default only started and active
	 * decide availability.
	 */
	public int featureFlags = 0;
	/**
	 * Stays false until start is called, so every getter returns null before that.
	 */
	public boolean started = false;
	public boolean active = true;
	public String licenseKey = null;
	// ------------------------------------------------------------------
	// 子模块
	// ------------------------------------------------------------------
	public EstimatePointAlgorithm algorithmImpl;
	public NoOpAuthority authorityImpl;
	public DrawModel drawImpl;
	public RecognizeAlgorithmInterface recognizeImpl;
	public GlobalDrawSession globalImpl;



	// ------------------------------------------------------------------
	// 构造
	// ------------------------------------------------------------------

	/**
	 * @param context 应用 Context
	 * @param dataDir 本地数据路径
	 * @param appId   应用标识
	 */
	public LocalInkEngine(Context context, String dataDir, String appId) {
		this.context = context;
		this.dataDir = dataDir;
		this.appId = appId;
		// 1:algorithm 2:authority 4:draw 8:edit 16:canvas 32:tool 64:global
		featureFlags = 1;
		featureFlags |= 2;
		featureFlags |= 4;
		featureFlags |= 8;
		featureFlags |= 16;
		featureFlags |= 32;
		featureFlags |= 64;
	}

	public LocalInkEngine(Context context, String dataDir, String appId, String licenseKey) {
		this.context = context;
		this.dataDir = dataDir;
		this.appId = appId;
		this.licenseKey = licenseKey;
		featureFlags = 1;
		featureFlags |= 2;
		featureFlags |= 4;
		featureFlags |= 8;
		featureFlags |= 16;
		featureFlags |= 32;
		featureFlags |= 64;
	}

	// ------------------------------------------------------------------
	// 内部工具方法
	// ------------------------------------------------------------------

	public final boolean isFeatureEnabled(int flag) {
		// All three conditions must hold. For example, with featureFlags 127, flag 8 gives 127 & 8
		// = 8, which is nonzero, so edit is enabled once the engine is started and not released.
		return active && started && (featureFlags & flag) != 0;
	}

	// ------------------------------------------------------------------
	// 子模块获取器
	// ------------------------------------------------------------------

	@Override
	public AlgorithmInterface getAlgorithmInterface() {
		if (!isFeatureEnabled(1)) {
			return null;
		}

		// The outer check avoids locking once the module exists; the second check inside the lock
		// stops two threads that both saw null from each creating an instance.
		if (algorithmImpl == null) {
			synchronized (LocalInkEngine.this) {
				if (algorithmImpl == null) {
					algorithmImpl = new EstimatePointAlgorithm();
				}
			}
		}
		return algorithmImpl;
	}

	@Override
	public AuthorityInterface getAuthorityInterface() {
		if (!isFeatureEnabled(2)) {
			return null;
		}
		if (authorityImpl == null) {
			synchronized (LocalInkEngine.this) {
				if (authorityImpl == null) {
					authorityImpl = new NoOpAuthority();
				}
			}
		}
		return authorityImpl;
	}

	@Override
	public DrawInterface getDrawInterface() {
		if (!isFeatureEnabled(4)) {
			return null;
		}
		if (drawImpl == null) {
			synchronized (LocalInkEngine.this) {
				if (drawImpl == null) {
					// licenseKey is null when the three-argument constructor was used.
					drawImpl = new DrawModel(context, dataDir, appId, licenseKey);
				}
			}
		}
		return drawImpl;
	}

	@Override
	public EditInterface getEditInterface() {
		// Returns null without creating anything unless getDrawInterface has already built
		// drawImpl.
		if (drawImpl == null || !isFeatureEnabled(8)) {
			return null;
		}
		return drawImpl.getEditModel();
	}

	@Override
	public ToolInterface getToolInterface() {
		if (drawImpl == null || !isFeatureEnabled(32)) {
			return null;
		}
		return drawImpl.getGestureTracker();
	}

	@Override
	public CanvasInterface getCanvasInterface() {
		if (drawImpl == null || !isFeatureEnabled(16)) {
			return null;
		}
		return drawImpl.getHistory();
	}

	@Override
	public GlobalInterface getGlobalInterface() {
		if (!isFeatureEnabled(64)) {
			return null;
		}
		if (globalImpl == null) {
			synchronized (LocalInkEngine.this) {
				if (globalImpl == null) {
					globalImpl = new GlobalDrawSession(context, dataDir, appId, licenseKey);
				}
			}
		}
		return globalImpl;
	}

	@Override
	public RecognizeAlgorithmInterface getRecognizeAlgorithmInterface() {
		// Shares flag 1 with the algorithm module, so the same bit gates shape recognition.
		if (!isFeatureEnabled(1)) {
			return null;
		}
		if (recognizeImpl == null) {
			synchronized (LocalInkEngine.this) {
				if (recognizeImpl == null) {
					recognizeImpl = new ShapeRecognitionAlgorithm();
				}
			}
		}

		return recognizeImpl;
	}
	// ------------------------------------------------------------------
	// 生命周期
	// ------------------------------------------------------------------

	@Override
	public void start() {
		started = true;
	}

	@Override
	public void stop() {
		started = false;
	}

	@Override
	public void release() {
		// Cleared first, so from now on every getter returns null, even if start is called again.
		active = false;
		if (drawImpl != null) {
			// Edit, tool and canvas come from this module, so they become unavailable along with
			// it.
			drawImpl.release();
			drawImpl = null;
		}
		if (algorithmImpl != null) {
			algorithmImpl = null;
		}
		if (authorityImpl != null) {
			authorityImpl = null;
		}
		if (globalImpl != null) {
			if (globalImpl.created)
				globalImpl.destroy();
			globalImpl = null;
		}
	}

	@Override
	public void setDebugLevel(int level) {
		// A static call, so the level is set on EngineRegistry rather than on this instance.
		EngineRegistry.setDebugLevel(level);
	}
}
