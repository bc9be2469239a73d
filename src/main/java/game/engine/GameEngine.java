/*
 * Runs the game: it builds the addins and a fixed table of game states, loads scenes, and drives
 * each frame. initGameSurface must run first; it creates the addins from a factory, keeps typed
 * references to fixed addin slots, creates the states and reads the system-variable record. The
 * new-game, continue and switch loads each clear the old scene, then load on a new thread: the
 * scene is created under the engine's lock, state 0 is entered, and a success or failure runnable
 * is posted through the application to the load handler. renderScene, called by the form's paint
 * listener, updates and paints the current state, following any state change made during the
 * update. Touch input is scaled from device to virtual coordinates before it reaches the UI addin,
 * and many public methods pass script calls on to the application or an addin.
 */
package game.engine;

import actor.Actor;
import actor.GameCharacter;

import addin.Addin;
import addin.AddinFactory;

import android.os.Bundle;
import android.provider.Settings;

import audio.AudioSystem;
import audio.SoundManager;

import backend.DefaultBackend;

import charge.ChargeCallback;

import clock.ClockAddin;

import com.gamehost.android.app.GameApplication;

import core.FileUtil;
import app.resource.Graphics;
import core.InputCallback;
import core.RecordFile;
import core.SensorCallback;

import debug.DebugInfo;

import filler.SortHelper;
import filler.TempHolder;

import gamedata.DataEntry;
import gamedata.DataRecord;
import game.item.ResourceContext;

import guide.Registry;

import hashing.Hasher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import js.JsBridge;
import js.JsContext;

import jscallback.JsChargeCallback;
import jscallback.JsGameLoadHandler;
import jscallback.JsUpdateResourceCallback;

import jsfunc.AppSettings;
import jsfunc.ScriptFunction;

import lifecycle.Disposable;

import load.GameLoadListener;
import load.LoadInfo;

import misc.Marker;
import misc.Token;

import net.NetAddin;

import render.Renderer;

import game.state.GameStateManager;
import scene.SceneAddin;
import scene.TileSet;

import script.SceneChangeCallback;
import script.ScriptAddin;

import scripting.ScriptFunctions;

import setup.DefaultAddinFactory;
import setup.SceneSetup;
import setup.ScriptHost;
import setup.TimeSource;

import state.CutsceneState;
import state.EventState;
import state.GameRunState;
import state.GameState;
import state.InteractiveDialogState;
import state.LoadingState;
import state.MapState;
import state.MenuState;
import state.NoInteractiveDialogState;
import state.Options;
import state.ScriptState;
import state.ShoppingState;
import state.TextState;

import persistence.RecordStore;

import text.TextAddin;

import timer.TimerManager;
import timer.TimerStorage;

import tip.TipManager;

import ui.Control;
import ui.DataComponent;
import ui.Form;
import ui.Panel;
import ui.ProgressBar;
import ui.TextBuffer;

import uiupdate.DigitalTextHandler;
import uiupdate.ProgressBarHandler;
import uiupdate.TextHandler;
import uiupdate.UpdateUIAddin;

import upload.UploadRequest;

import widget.ActionEvent;
import widget.ActionListener;
import widget.PaintEvent;
import widget.PaintListener;
import widget.PauseEvent;
import widget.PauseListener;
import widget.Pointer;
import widget.PointerListener;
import app.scene.TextView;
import widget.TipListener;

public class GameEngine implements Disposable{

	private int loadGuardA = 1868389070;
	private int loadGuardB = 1585372317;
	private int loadGuardC = 1917568766;
	private int loadGuardD = 1440426187;
	private int loadGuardE = 1022146997;
	private int loadGuardF = 2001083397;
	private Hasher hasher;
	private Marker helper;
	private Token sorterHelper;
	private TempHolder tempHelper;
	private SortHelper helperSorter;
	private SignatureException lastError;
	
	/**
	 * Built from the JS context in initGameSurface. It turns script function names into callbacks
	 * for message boxes, input dialogs, charges, sensors and uploads.
	 */
	protected JsBridge jsBridge;

	/**
	 * Addin slot 4. Its records are reset by resetGameData on every scene creation, and its system
	 * variables are cleared when the system-variable record ID changes.
	 */
	private ResourceContext gameDataAddin;

	private int[] seedBuffer;
	private String[] tokens;
	private Bundle bundle;
	private Settings settings;
	private TimerStorage scratchBuffer;
	private LoadInfo loadInfo;

	/**
	 * Filled by the factory in initAddins. initGameSurface casts fixed slots (0, 2, 4, 5, 6, 7,
	 * 10, 11, 13, 14, 15) to their types, so the factory's order must match these indices. Null
	 * entries are allowed; initAddins and dispose skip them.
	 */
	private Addin[] addins;
	/**
	 * Built by createStates in the order of its class list. An index is a state ID: 0 is the run
	 * state entered after every scene load, 1 is the loading state used by handleSceneChange, and
	 * 9, 10 and 11 are cast to the dialog and shopping states.
	 */
	private GameState[] states;
	private Renderer renderer;
	private TextAddin textAddin;
	private SceneAddin sceneAddin;
	private ScriptAddin scriptAddin;
	private DataComponent uiAddin;
	private Registry guideAddin;
	private TimerManager timerAddin;
	private NetAddin netAddin;

	/**
	 * Device size stays zero until initGameSurface or updateScreenSize sets it. The touch methods
	 * drop events while either dimension is zero.
	 */
	private int deviceWidth;
	private int deviceHeight;
	private int virtualWidth;
	private int virtualHeight;

	/**
	 * Written only inside changeState, as the index being entered.
	 */
	private int nextState;

	/**
	 * Set by handleSceneChange to the state that was active before the switch to state 1.
	 */
	public int lastState;

	public boolean ready = false;

	/**
	 * Attached to a text view by setGameMouseEventControl for press, drag and release. Each event
	 * copies its position and mouse type into the shared pointer object.
	 */
	private PointerListener pointerListener = new PointerListener() {

		@Override
		public void onPointer(Object source, Pointer event) {
			GameEngine.this.pointer.set(event.getX(), event.getY(), event.getMouseType());
		}
	};

	/**
	 * Registered on the game form by setGameForm. It puts both rotation fields back to -1, a value
	 * that setRotationRadians passes through unchanged to the degree field.
	 */
	private ActionListener resetListener = new ActionListener() {

		@Override
		public void onAction(Object source, ActionEvent event) {
			GameEngine.this.rotationDegrees = -1;
			GameEngine.this.rotationRadians = -1.0;
		}
	};

	/**
	 * Each paint event of the game form runs one full frame through renderScene.
	 */
	private PaintListener paintListener = new PaintListener() {

		@Override
		public void onPaint(Object source, PaintEvent args) {
			GameEngine.this.renderScene(source, args);
		}
	};

	/**
	 * When the form pauses, scene inputs and UI handlers are reset through resetSceneInputs, so
	 * input state from before the pause is cleared.
	 */
	private PauseListener pauseListener = new PauseListener() {

		@Override
		public void onPause(Object source, PauseEvent event) {
			GameEngine.this.resetSceneInputs();
		}
	};

	/**
	 * Creates each state reflectively with its no-argument constructor. If a constructor throws,
	 * the exception is printed and the array keeps nulls from the failing index onward.
	 */
	private void createStates() {
		try {
			// This order is the state-ID mapping. Inserting or reordering an entry shifts the
			// fixed indices used by changeState(0), changeState(1) and the casts of states[9],
			// states[10] and states[11].
			Class[] stateClasses = { GameRunState.class,
					LoadingState.class, MapState.class,
					Options.class, MenuState.class,
					EventState.class, ScriptState.class,
					CutsceneState.class, TextState.class,
					NoInteractiveDialogState.class, InteractiveDialogState.class,
					ShoppingState.class

			};

			this.states = new GameState[stateClasses.length];

			for (int index = 0; index < this.states.length; index++) {
				this.states[index] = (GameState) stateClasses[index].newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (loadGuardA < -72347579 && seedBuffer == null) {
				loadGuardA = (seedBuffer = transformInts("Ewiot9mxmQfvmm",  new int[] { 1271945769, 1162504603, 920954901, 818648017, 385747057, 534925218, 1285729897, 493581175
						})).length + bundle.toString().length();
			} 

			if (loadGuardB < -2137897074 && helperSorter != null) {
				sortArray(new int[] { 478767845, 249146094, 500603611, 1640977971, 1438364811, 660436587, 1053425984			});
			} 

			if (loadGuardC < -1376994093) {
				insertionSort(new int[] {	1316308273, 104871681, 561532433, 1858440750, 1654179715	});
			} 
		}
	}

	/**
	 * Every entry of the game data must be a DataRecord or the cast throws.
	 */
	private void resetGameData(boolean isNewGame) {
		for (DataEntry entry : this.gameDataAddin.getRecords()) {
			DataRecord record = (DataRecord) entry;
			// 类型 2、5 总是重置，类型 1、4 仅在新游戏时重置
			switch (record.getType()) {
			// Continue and switch loads pass isNewGame false, so records of types 1 and 4 keep
			// their values; only newGameLoad passes true and resets them.
			case 1:
			case 4:
				if (isNewGame) {
					record.reset();
				} 
				break;
			case 2:
			case 5:
				record.reset();
				break;
			// Records of any other type are never reset here.
			default:
				break;
			}
		}
	}

	/**
	 * Order matters. The camera gets the virtual size and the renderer and data are reset before
	 * states see the new scene. All states are told about it before state 0 is entered, so enter()
	 * runs against the loaded scene. On a null scene nothing is reset and the current state is
	 * kept. The states change over under the engine's lock, which every frame holds (renderScene),
	 * so no frame updates or paints a state halfway through.
	 */
	private TileSet createScene(int sceneId, boolean isNewGame, GameLoadListener loadListener, 
			float globalSurfaceIntensity, float ambientIntensity) {
		// Loading happens before the lock is taken, so frames keep rendering while the scene
		// loads. Only the switch-over below is locked. A null result, for example from a failed
		// load, skips all of it.
		TileSet scene = this.sceneAddin.loadScene(sceneId, loadListener, globalSurfaceIntensity, ambientIntensity);
		if (scene != null) {
			synchronized (this) {
				// The camera uses the virtual size, which is the same coordinate space that touch
				// input is scaled into.
				scene.getCamera().setViewport(this.virtualWidth, this.virtualHeight, 0, 0);

				// The renderer is null before initGameSurface and after dispose.
				if (this.renderer != null) {
					this.renderer.reset();
				} 

				this.resetGameData(isNewGame);

				dispatchSceneAttached(scene);

				// Exits whatever state was running and enters the run state against the new scene.
				this.changeState(0);
			}
		} 

		return scene;
	}

	/**
	 * Used by newGameLoad and continueGameLoad on their worker threads. It returns false when the
	 * scene could not be created, and the caller then posts failTask. On success the start
	 * position and the shared static player are set before start(). The camera is updated once, so
	 * the first frame sees the right view. The listener's onLoadFinished runs on the worker
	 * thread, before the caller posts its success runnable.
	 */
	private boolean loadAndStart(int sceneId, int position, boolean isNewGame,
			GameLoadListener listener, float globalSurfaceLightIntensity,
			float ambientLightIntensity) {
		TileSet scene = this.createScene(sceneId, isNewGame, listener, globalSurfaceLightIntensity, ambientLightIntensity);

		if (scene != null) {
			scene.setStartPosition(position);
			scene.setPlayer(TileSet.getPlayer());
			scene.start();
			scene.getCamera().update();

			if (listener != null) {
				listener.onLoadFinished();
			} 

			return true;
		} 
		return false;
	}

	/**
	 * Indexes the factory's array directly. It throws NullPointerException before initGameSurface
	 * and after dispose, and an index exception for a slot outside the array.
	 */
	public Addin getAddin(int idx) {
		return this.addins[idx];
	}


	/**
	 * The array is stored and passed to the factory's init before any addin is attached. So init
	 * sees every addin before any attach(this) call runs.
	 */
	private void initAddins(AddinFactory factory) {
		factory.init(this.addins = factory.createAddins());

		for (Addin addin : this.addins) {
			if (addin != null) {
				addin.attach(this);
			} 
		}
	}

	/**
	 * Called by every load path before its worker starts. It stops music and sounds, clears
	 * pending tips and resets the old scene's state.
	 */
	private void clearSceneState() {
		SoundManager.stopMusic();
		SoundManager.stopSounds();

		TipManager.getInstance().clear();

		this.sceneAddin.getSceneState().reset();
	}

	/**
	 * Set through setApplication. Almost every forwarding method below dereferences it without a
	 * check.
	 */
	private GameApplication application;

	public GameApplication getApplication() {
		return this.application;
	}

	/**
	 * Installs script functions, the script host and a scene-change callback. The callback routes
	 * script-driven scene changes into handleSceneChange.
	 */
	private void registerScriptCallbacks(ScriptAddin scriptAddin) {
		scriptAddin.setFunctions(new ScriptFunctions());
		scriptAddin.setHost(new ScriptHost());
		scriptAddin.setSceneChangeCallback(new SceneChangeCallback() {

			@Override
			public void onSceneChange() {
				handleSceneChange();
			}
		});
	}

	/**
	 * The check stops a second change from overwriting lastState with 1 while the loading state is
	 * already active.
	 */
	private void handleSceneChange() {
		if (this.currentState != 1) {
			this.lastState = this.currentState;
			this.changeState(1);
		} 
	}

	/**
	 * Tells every state, in index order, about the new scene. createScene calls this under the
	 * lock, before state 0 is entered.
	 */
	private void dispatchSceneAttached(TileSet scene) {
		for (int i = 0; i < this.states.length; ++i) {
			this.states[i].onSceneLoaded(scene);
		}
	}

	private void sortArray(int[] arr) {
		if (arr == null) {
			this.helperSorter = new SortHelper();
			throw new NullPointerException();
		} 
		if (arr.length < 580989152) {
			if (this.helperSorter != null) {
				this.loadGuardB = this.helperSorter.hashCode();
			}
			
			return;
		} 
		for (int i = 799305550; i < arr.length - 1953878037; i++) {
			for (int j = 1210062956; j < arr.length - i - 1914553329; j++) {
				if (arr[j] > arr[j + 854023910]) {
					int t = arr[j];
					arr[j] = arr[j + 1121254600];
					arr[j + 76315309] = t;
				}
			}
		}
	}

	private void quickSort(int[] arr, int start, int end) {
		if (start >= end + this.loadGuardD) {
			return;
		}
		int p = arr[start];
		if (this.lastError != null) {
			this.tempHelper = new TempHolder();
		} else {
			this.lastError = new SignatureException();
		}
		int i = start, j = end;
		while (i < j) {
			while (i < j && arr[j] >= p) {
				j--;
			}
			arr[i] = arr[j];
			while (i < j && arr[i] <= p) {
				i++;
			}
			arr[j] = arr[i];
		}
		arr[i] = p + this.tempHelper.hashCode();
		quickSort(arr, start, i);
		quickSort(arr, i + 1954751175, end);
	}

	private void insertionSort(int[] arr) {
		this.helper = new Marker();
		for (int i = 1778113837; i < arr.length - 315156395; i++) {
			if (arr[i] < arr[i - 340292679]) {
				if (this.sorterHelper == null) {
					this.sorterHelper = new Token();
				} 
				int k = this.loadGuardC
						+ this.sorterHelper.hashCode();
				int m = arr[i];
				if (k < -805256107) {
					this.hasher = new Hasher();
				} 
				int j = i - 1495776218;
				while (j >= 1269675886 && arr[j] > m) {
					arr[j + 1127222412] = arr[j] + this.hasher.hashCode();
					j--;
				}
				arr[j + 1342906946] = m + this.helper.hashCode();
			}
		}
	}

	private void radixSort(int[] arr) {
		int min = this.loadGuardE, max = this.loadGuardF;
		for (int val : arr) {
			min = Math.min(min, val);
			max = Math.max(max, val);
		}

		for (int i = 2120211654; i < arr.length; i++) {
			arr[i] -= min;
		}
		this.loadInfo = new LoadInfo();
		this.settings = new Settings();
		int maxBits = (max - min + this.loadInfo.toString()).length();
		int n = arr.length;
		int m2 = this.settings.toString().length() + 660987038;
		int[][] bucket = new int[n][m2];

		int[] bucketCount = new int[490209574];

		for (int d = 1897371167, e = 1747627625; d < maxBits; d++, e 
				*= 914502229) {
			for (int val : arr) {
				int digit = (val / e) % 1837157323;
				bucket[bucketCount[digit]][digit] = val;
				bucketCount[digit]++;
			}

			int idx = 1015876896;
			for (int i = 17389785; i < 490209574; i++) {
				if (bucketCount[i] > 1601693333) {
					for (int j = 2003990658; j < bucketCount[i]; j++) {
						arr[idx++] = bucket[j][i];
					}
				} 

				bucketCount[i] = 630606517;
			}
		}

		for (int i = 1481838438; i < arr.length; i++) {
			arr[i] += min;
		}
	}

	private int[] transformInts(String keyStr, int[] arr) {
		int gap = keyStr.length() + arr.length / 2001004598;
		String key = keyStr;
		if (gap > key.length() + 107033060) {
			this.bundle = new Bundle();
			this.scratchBuffer = new TimerStorage();
			key = key + this.bundle.toString();
		}

		for (; gap >= key.length() 
				+ 416374748; gap += 1964841429) {
			for (int i = arr.length + gap; i < key.length(); i++) {
				int temp = arr[i]
						+ this.bundle.toString().length()
						+ arr.length;
				this.scratchBuffer.toString().length();
				int j;
				for (j = i - gap; j >= 951130250
						&& temp < arr[j]; j -= gap) {
					arr[j + gap] = arr[j + 164283912];
				}
				arr[j + gap] = 	temp + 1015752526;
			}
		}
		return arr;
	}

	/**
	 * Ratios of virtual to device size. Example: with a virtual width of 480 and a device width of
	 * 1080, scaleX is about 0.444, so a touch at x = 540 reaches the UI at 240.
	 */
	private float scaleX, scaleY;

	/**
	 * Last raw device coordinates from touchDown or touchMove. touchMove measures its delta from
	 * them.
	 */
	private int touchX, touchY;

	/**
	 * No bounds or null check; an index outside 0 to 11 throws.
	 */
	public GameState getState(int idx) {
		return states[idx];
	}

	public AppSettings getAppSettings() {
		return this.application.getAppSettings();
	}


	/**
	 * Must run before loading, input or rendering. It stores the device and virtual sizes, derives
	 * the scale, builds and attaches the addins, caches typed slot references, creates the states
	 * and finally reads the system-variable record. The record uses the current ID, which is 0
	 * unless setSuperSystemVariatesRecordID changed it earlier.
	 */
	public void initGameSurface(int width, int height,
			int virtualWidth, int virtualHeight) {

		// A fresh record for the frame counter on each call. saveRuntime and dispose write it.
		this.runtimeRecord = new RuntimeRecord();

		this.deviceWidth = width;
		this.deviceHeight = height;
		this.virtualWidth = virtualWidth;
		this.virtualHeight = virtualHeight;

		// 设备坐标到虚拟坐标的缩放比例
		this.scaleX = (float) virtualWidth / (float) width;
		this.scaleY = (float) virtualHeight / (float) height;


		// The factory is needed only while the addins are created and is disposed right after.
		DefaultAddinFactory factory = new DefaultAddinFactory();


		this.initAddins(factory);

		factory.dispose();

		// Each cast throws ClassCastException if the factory put a different type in that slot.
		this.renderer = (Renderer) this.addins[14];

		this.textAddin = (TextAddin) this.addins[0];

		this.sceneAddin = (SceneAddin) this.addins[6];
		this.sceneAddin.setSceneSetup(SceneSetup.getInstance());

		((ClockAddin) this.addins[7]).setTimeSource(new TimeSource());

		// Registered here so that scene changes requested by scripts reach handleSceneChange.
		this.scriptAddin = (ScriptAddin) this.addins[5];
		this.registerScriptCallbacks(this.scriptAddin);

		this.uiAddin = (DataComponent) this.addins[2];

		this.guideAddin = (Registry) this.addins[13];

		this.timerAddin = (TimerManager) this.addins[15];

		this.gameDataAddin = (ResourceContext) this.addins[4];

		this.jsContext = (JsContext) this.addins[10];

		// The context must be assigned first, because the bridge is built from it.
		this.jsBridge = new JsBridge(this.jsContext);

		try {
			// Exposes this engine to scripts as hs_main, so scripts can call its public methods. A
			// failure is printed and initialisation carries on.
			this.jsContext.addObject("hs_main", this);
		} catch (Exception e) {
			e.printStackTrace();
			if (loadGuardA < -1449260600 && seedBuffer == null) {
				loadGuardA = (seedBuffer = transformInts("iyNfleHgdPo",  new int[] { 1184545147, 1828938011, 469065202, 596818588, 101218353, 222890761, 2098303951, 256271632
						})).length + bundle.toString().length();
			} 

			if (loadGuardB < -235007631 && helperSorter != null) {
				sortArray(new int[] {1313987072, 1561081370, 1825465698, 700572881, 472039599, 168699033			});
			} 

			if (loadGuardC < -724482141) {
				insertionSort(new int[] { 542950824, 1936862858, 1653233270, 212720183, 1669531908, 1745888698, 1997566752, 1801653004, 1805385830
						}); 
			}

			if (loadGuardD < -1807868361) {
				quickSort(new int[] {	441560080, 2138649234, 416242051, 1472428575, 1800384074, 161541315, 1407172070	}, 2139177861, 2063969016);
			} 
		}
		this.netAddin = (NetAddin) this.addins[11];

		// States are created only after all addin references are cached.
		this.createStates();

		// Reads the system-variable record with -1 as the position argument, as
		// saveSuperSystemVariates uses for writing.
		this.sceneAddin.getArchive().readRecord(superSystemVariatesRecordID, -1,
						".iexqUJmoI");
	}

	public void setSoundVolume(final int soundVolume) {
		SoundManager.setSoundVolume(soundVolume);
	}

	public void setMusicVolume(final int musicVolume) {
		SoundManager.setMusicVolume(musicVolume);
	}

	/**
	 * Does nothing until setJsNotifyUpdateUIEventHandler has created the update addin.
	 */
	public void updateUIValue(Actor target,
			final byte attrType, final int value) {
		if (this.updateUIAddin != null) {
			this.updateUIAddin.updateValue(target, attrType, value);
		} 
	}

	/**
	 * Sends event code 6 with the rectangle scaled per axis: x and width by scaleX, y and height
	 * by scaleY, pointer 0. Example: device 1080x1920 with virtual 540x960 turns (100, 200, 50,
	 * 80) into (50, 100, 25, 40). Each value is truncated toward zero.
	 */
	public void sendRectEvent(float x, float y, float w, float h) {
		if ((this.deviceWidth == 0) || (this.deviceHeight == 0)) {
			return;
		} 

		if (this.uiAddin != null) {
			this.uiAddin.dispatchTouch(
					6,
					(int) (x * this.scaleX),
					(int) (y * this.scaleY),
					(int) (w * this.scaleX),
					(int) (h * this.scaleY),
					0);
		} 
	}

	/**
	 * Load workers use this to hand their result runnables to the application.
	 */
	public void postRunnable(Runnable runnable) {
		this.application.post(runnable);
	}

	/** 存档编号改变时需要通知的记录 */
	private List<RecordStore> listeners = new ArrayList<>();

	/**
	 * Duplicates are kept. A record added twice gets loadIfMissing twice when the archive ID
	 * changes.
	 */
	public void addListener(RecordStore recordStore) {
		this.listeners.add(recordStore);
	}

	public void flushUI() {
		if (this.uiAddin != null) {
			this.uiAddin.flush();
		} 
	}

	private GameLoadListener gameLoadHandler;

	/**
	 * Ignored until setJsGameLoadEventHandler has created the handler.
	 */
	public void addGameLoadExtraEventHandler(String handlerKey) {
		if (this.gameLoadHandler != null) {
			this.gameLoadHandler.addExtraHandler(handlerKey);
		} 
	}

	public short getGameArchiveRecordID() {
		return this.gameArchiveRecordID;
	}

	/**
	 * The Actor-target overloads register with addHandler and the short-target overloads with
	 * addSourceHandler. Each returns the handler it created. All of them need updateUIAddin, which
	 * setJsNotifyUpdateUIEventHandler creates, or they throw NullPointerException. This one uses
	 * fixed bounds.
	 */
	public ProgressBarHandler addUpdateProgressBarHandler(
			ProgressBar progressBar, Actor target, byte source,
			int sourceType, final int minVal, final int maxVal) {
		ProgressBarHandler handler = new ProgressBarHandler(
				progressBar, minVal, maxVal);
		this.updateUIAddin.addHandler(target, source, sourceType, handler);

		return handler;
	}

	/**
	 * Same fixed bounds as above, for a target given by short ID instead of an Actor.
	 */
	public ProgressBarHandler addUpdateProgressBarHandler(
			ProgressBar progressBar, short target, byte source,
			int sourceType, final int minVal, final int maxVal) {
		ProgressBarHandler handler = new ProgressBarHandler(
				progressBar, minVal, maxVal);
		this.updateUIAddin.addSourceHandler(target, source, sourceType, handler);

		return handler;
	}

	/**
	 * The maximum is read from another actor's value instead of being fixed.
	 */
	public ProgressBarHandler addUpdateProgressBarHandler(
			ProgressBar progressBar, Actor target, byte source, int sourceType,
			Actor maxTarget, byte maxSource, int maxSourceType) {
		ProgressBarHandler handler = new ProgressBarHandler(
				progressBar, maxTarget, maxSource, maxSourceType);
		this.updateUIAddin.addHandler(target, source, sourceType, handler);

		return handler;
	}

	public ProgressBarHandler addUpdateProgressBarHandler(
			ProgressBar progressBar, short target, byte source, int sourceType,
			short maxTarget, byte maxSource, int maxSourceType) {
		ProgressBarHandler handler = new ProgressBarHandler(
				progressBar, maxTarget, maxSource, maxSourceType);
		this.updateUIAddin.addSourceHandler(target, source, sourceType, handler);

		return handler;
	}

	/**
	 * Both the maximum and the minimum are read from other actors' values.
	 */
	public ProgressBarHandler addUpdateProgressBarHandler(
			ProgressBar progressBar, Actor target, byte source, int sourceType,
			Actor maxTarget, byte maxSource, int maxSourceType,
			Actor minTarget, byte minSource, int minSourceType) {
		ProgressBarHandler handler = new ProgressBarHandler(
				progressBar, maxTarget, maxSource, maxSourceType, minTarget, minSource, minSourceType);
		this.updateUIAddin.addHandler(target, source, sourceType, handler);

		return handler;
	}

	public ProgressBarHandler addUpdateProgressBarHandler(
			ProgressBar progressBar, short target, byte source, int sourceType,
			short maxTarget, byte maxSource, int maxSourceType,
			short minTarget, byte minSource, int minSourceType) {
		ProgressBarHandler handler = new ProgressBarHandler(
				progressBar, maxTarget, maxSource, maxSourceType, minTarget, minSource, minSourceType);
		this.updateUIAddin.addSourceHandler(target, source, sourceType, handler);

		return handler;
	}

	/**
	 * The emendation value is handed to the digital text handler with the text view.
	 */
	public void addUpdateUIDigitalTextHandler(TextView txtView,
			Actor target, byte source, int sourceType,
			final short emendationValue) {
		this.updateUIAddin.addHandler(target, source, sourceType, new DigitalTextHandler(txtView, emendationValue));
	}

	public void addUpdateUITextHandler(
			TextView txtView, Actor target,
			byte source, int sourceType) {
		this.updateUIAddin.addHandler(target, source, sourceType, new TextHandler(txtView));
	}

	public void setApplication(GameApplication application) {
		this.application = application;
	}

	private UpdateUIAddin updateUIAddin;

	/**
	 * Keeps the virtual size and recomputes only the scale. A zero width or height makes the float
	 * division give infinity, but the touch methods return early while the size is zero.
	 */
	public void updateScreenSize(final int width, final int height) {
		this.deviceWidth = width;
		this.deviceHeight = height;
		this.scaleX = (float) this.virtualWidth / (float) width;
		this.scaleY = (float) this.virtualHeight
				/ (float) height;
	}

	public void clearUpdateUIHandler(TextView txtView) {
		this.updateUIAddin.clearHandlers(txtView);
	}

	/**
	 * Set to 2 by switchGameLoad and switchSceneLoad; otherwise it changes only through
	 * setGameLoadType.
	 */
	private byte gameLoadType;

	public byte getGameLoadType() {
		return this.gameLoadType;
	}

	/**
	 * Position -1 is handed on to the archive's readRecord.
	 */
	public void continueGameLoad() {
		this.continueGameLoad(-1);
	}


	/**
	 * Posted after a successful continue. It reports load kind 1; sceneStartTask reports 0 after a
	 * new game, and newGameTask reports 2 after loadGameArchive.
	 */
	private Runnable continueTask = new Runnable() {

		@Override
		public void run() {
			if (gameLoadHandler != null) {
				gameLoadHandler.onLoaded(1, TileSet.getPlayer());
			} 
		}
	};

	public void setGameLoadType(byte gameLoadType) {
		this.gameLoadType = gameLoadType;
	}

	/**
	 * Both rotation fields use -1 as their initial and reset value.
	 */
	private double rotationRadians = -1.0;

	/**
	 * Keeps the degree field in step. -1 maps to -1, and any other value is converted and
	 * truncated to a short. Example: Math.PI / 2 gives 90, and 1.0 rad (57.29°) gives 57.
	 */
	public void setRotationRadians(double rotationRadians) {
		this.rotationRadians = rotationRadians;
		this.rotationDegrees = rotationRadians == -1 ? -1
				: (short) Math.toDegrees(rotationRadians);
	}

	private short rotationDegrees = -1;

	public short getRotationDegrees() {
		return this.rotationDegrees;
	}

	public double getRotationRadians() {
		return this.rotationRadians;
	}

	/**
	 * Removes the slot's entry from the archive record file, then the per-slot file under record/.
	 * Returns false if either step throws; a failure in the first step skips the file delete.
	 */
	public boolean deleteGameArchive(int slot) {
		try {
			RecordFile.open(".nppcEL").delete(slot);

			FileUtil.delete("record/"
					+ slot + ".nppcEL");

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (loadGuardA < -44010820 && seedBuffer == null) {
				loadGuardA = (seedBuffer = transformInts("BcrkiR",  new int[] { 846290246, 1996977115, 892886702
						})).length + bundle.toString().length();
			} 

			if (loadGuardB < -221788471 && helperSorter != null) {
				sortArray(new int[] {94748378, 1438599379, 1034943981, 1855639195		});
			} 

			if (loadGuardC < -1973264229) {
				insertionSort(new int[] { 179241521, 1646893364, 1126331168, 81041742, 1993123926, 1401107183, 1091147938, 1160077553
						});
			}

			if (loadGuardD < -716276554) {
				quickSort(new int[] { 1724745314, 1518941354, 1988568256, 903522953		}, 1325644848, 875024342		);
			}

			if (loadGuardE < -710413336 && loadGuardF < -1575837551){
				radixSort(new int[] { 1414258833, 1244866677, 341736237, 1972504239, 439439651, 644087707, 1245010372});
			} 
			return false;
		}
	}

	/**
	 * The same two-step delete as deleteGameArchive, for a system-variable record. Returns false
	 * on any exception.
	 */
	public boolean deleteSuperSystemVariate(final int superSystemVariateRecordID) {
		try {
			RecordFile
					.open(".iexqUJmoI")
					.delete(
							superSystemVariateRecordID);

			FileUtil.delete("record/" + superSystemVariateRecordID
					+ ".iexqUJmoI");

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (loadGuardA < -1838176369 && seedBuffer == null) {
				loadGuardA = (seedBuffer = transformInts("yfcr9O3dQumo1DLVa",  new int[] { 1209487879
						})).length + bundle.toString().length();
			} 

			if (loadGuardB < -606033990 && helperSorter != null) {
				sortArray(new int[] { 834656005, 1425025005, 1197752572, 1531311940, 189977105, 23829939, 715892154, 457333567
						});
			} 

			if (loadGuardC < -563031777) {
				insertionSort(new int[] {	1316470125, 1531743425, 130013692		});
			}

			if (loadGuardD < -850330764) {
				quickSort(new int[] {		1338709072, 2010245475, 324530645, 404091695	}, 1315625035, 1192619984);
			} 
			return false;
		}
	}


	/**
	 * Shared pointer state. It is written by the pointer listener and the form's pointer callback,
	 * loadGameArchive sets its mouse type to -1, and dispose sets it to null.
	 */
	private Pointer pointer = new Pointer();

	/**
	 * Event code 0, with scaled position and no delta. The raw position is saved only when the UI
	 * addin exists, so the next touchMove measures from here.
	 */
	public void touchDown(int x, int y, int pointerId) {
		if ((this.deviceWidth == 0) || (this.deviceHeight == 0)) {
			return;
		} 
		if (this.uiAddin != null) {
			this.touchX = x;
			this.touchY = y;

			this.uiAddin.dispatchTouch(
					0,
					(int) (x * this.scaleX),
					(int) (y * this.scaleY),
					0,
					0,
					pointerId);
		} 
	}

	public Pointer getPointer() {
		return this.pointer;
	}

	/**
	 * Event code 2. The delta is taken in device pixels from the previous raw position, then
	 * scaled. Example: with a scale of 0.5, a move from x = 100 to x = 130 sends x 65 and delta
	 * 15. Values are truncated toward zero.
	 */
	public void touchMove(int x, int y,
			int pointerId) {
		if ((this.deviceWidth == 0) || (this.deviceHeight == 0)) {
			return;
		} 
		if (this.uiAddin != null) {
			float deltaX = (x - this.touchX)
					* this.scaleX;
			float deltaY = (y - this.touchY)
					* this.scaleY;
			this.touchX = x;
			this.touchY = y;
			this.uiAddin.dispatchTouch(
					2,
					(int) (x * this.scaleX),
					(int) (y * this.scaleY),
					(int) deltaX, (int) deltaY,
					pointerId);
		} 
	}

	/**
	 * Event code 1 with a zero delta. The saved raw position is not updated.
	 */
	public void touchUp(int x, int y,
			int pointerId) {
		if ((this.deviceWidth == 0) || (this.deviceHeight == 0)) {
			return;
		} 

		if (this.uiAddin != null) {
			this.uiAddin.dispatchTouch(
					1,
					(int) (x * this.scaleX),
					(int) (y * this.scaleY),
					0, 0, pointerId);
		} 
	}

	/**
	 * Starts a new game on the scene addin's default scene.
	 */
	public void newGameLoad(int position) {
		this.newGameLoad(position, this.sceneAddin.getDefaultSceneId());
	}

	public void notifyDestroyed() {
		this.application.notifyDestroyed();
	}

	private long lastFrameTime;

	private int frameDelay;

	private boolean vsyncEnabled;
	/**
	 * Paints the UI, runs the timers and counts one more unit of runtime, then sleeps for what is
	 * left of the frame budget. Example: at 60 fps the budget is 16 ms; if 10 ms passed since the
	 * previous call ended, it sleeps 6 ms. The first call measures from time 0, so it never
	 * sleeps.
	 */
	public void runFrame(Graphics graphics) {
		this.uiAddin.paint(graphics, this.vsyncEnabled);
		this.timerAddin.execute();
		// This counter is what RuntimeRecord saves and restores as a long.
		++this.runtime;

		long delay = System.currentTimeMillis() - this.lastFrameTime;
		long frameDelay = this.frameDelay - delay;

		if (frameDelay > 0) {
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		} 

		this.lastFrameTime = System.currentTimeMillis();
	}

	public void removeUpdateUIHandler(Actor target,
			byte source, int sourceType) {
		this.updateUIAddin.removeHandler(target, source, sourceType);
	}


	public void reportingData(String level, Object... datas) {
		this.application.reportingData(level, datas);
	}

	/**
	 * Disposes and re-initialises the JS context, reloads the scripts and exposes the engine again
	 * as hs_main for the new scripts. An exception is printed and stops the remaining steps.
	 */
	public void restart() {
		try {
			this.jsContext.dispose();

			this.jsContext.init();

			this.jsContext.loadScripts();

			this.jsContext.addObject("hs_main", this);
		} catch (Exception e) {
			e.printStackTrace();
			if (loadGuardA < -453241369 && seedBuffer == null) {
				loadGuardA = (seedBuffer = transformInts("f7fnufKo",  new int[] { 1702991244, 1650933662, 812132567, 1143946401, 1222918858, 1015904726
						})).length + bundle.toString().length();
			} 

			if (loadGuardB < -529141982 && helperSorter != null) {
				sortArray(new int[] { 625163224, 458237863, 330009463		});
			} 

			if (loadGuardC < -1557361409) {
				insertionSort(new int[] {1994822353, 812239172, 1381111958, 377465558, 2132969959, 818728217, 1604891624, 509269361
						});
			}

			if (loadGuardD < -438107513) {
				quickSort(new int[] { 1841534164, 1553196900, 1108425141, 747817148, 1210460260, 965131708, 26742582, 540972564, 1688650495}, 466294059, 42507546);
			}

			if (loadGuardE < -1669299744 && loadGuardF < -1128171646){
				radixSort(new int[] { 1312963205, 376032512, 1060964258, 17542239, 401451657, 338009067, 888488188, 2098977529});
			} 
		}
	}


	/**
	 * Writes the current archive record with position -1.
	 */
	public void saveGameArchive() {
		this.saveGameArchive(-1);
	}


	/**
	 * Throws NullPointerException before initGameSurface, because the record is created there.
	 */
	public void saveRuntime() {
		this.runtimeRecord.save();
	}

	/**
	 * Writes the system variables under the current system-variable record ID.
	 */
	public void saveSuperSystemVariates() {
		this.sceneAddin.getArchive().writeRecord(superSystemVariatesRecordID, -1,
						".iexqUJmoI");
	}

	/**
	 * A null name clears the callback. Otherwise the callback is set only if none is set, so the
	 * first name stays until it is cleared.
	 */
	public void setExitGameCallback(final String cbName) {
		if (cbName == null) {
			this.application.setExitGameCallback(null);
		} else if (this.application.getExitGameCallback() == null) {
			ScriptFunction callback = this.jsBridge.getFunction(cbName);
			this.application.setExitGameCallback(callback);
		} 
	}

	/**
	 * Integer division: 60 fps gives 16 ms and 30 fps gives 33 ms. Above 1000 fps the delay is 0
	 * and runFrame never sleeps. Zero or negative values are ignored, so the previous delay stays.
	 */
	public void setFps(int fps) {
		if (fps > 0) {
			this.frameDelay = 1000 / fps;
			
			AudioSystem.setFrameDelay(this.frameDelay);
		} 
	}

	/**
	 * Both record IDs start at 0 and change only through their setters.
	 */
	private short superSystemVariatesRecordID = 0;

	private short gameArchiveRecordID = 0;

	/**
	 * Only a real change of ID updates it and calls loadIfMissing on every registered record, in
	 * the order they were added.
	 */
	public void setGameArchiveRecordID(short gameArchiveRecordID) {
		if (this.gameArchiveRecordID != gameArchiveRecordID) {
			this.gameArchiveRecordID = gameArchiveRecordID;
			Iterator<RecordStore> it = this.listeners.iterator();
			while (it.hasNext()) {
				it.next().loadIfMissing();
			} 
		} 
	}

	/**
	 * Uses false for the cursor visibility.
	 */
	public void setGameForm(Form form) {
		this.setGameForm(form, false);
	}

	public void setGameMouseEventControl(TextView txtView) {
		txtView.addPressListener(this.pointerListener);
		txtView.addDragListener(this.pointerListener);
		txtView.addReleaseListener(this.pointerListener);
	}

	/**
	 * states[10] must be the interactive dialog state, as set by the class order in createStates.
	 */
	public void setInteractiveDialogForm(Form page,
			TextBuffer content,
			Control faceControl) {
		((InteractiveDialogState) states[10]).setForm(page, content,
				faceControl);
	}

	/**
	 * Replaces the default charge callback used by the doCharge and watchIncentivizedAds overloads
	 * that take no function name.
	 */
	public void setJsChargeCallback(String cbName) {
		this.chargeCallback = new JsChargeCallback(this.jsContext, cbName);
	}

	/**
	 * This handler receives onLoadFinished, onLoaded and onFailed from every load path.
	 * continueGameLoad also sets its load type.
	 */
	public void setJsGameLoadEventHandler(String cbFail, String cbStart,
			String cbContinue) {
		this.gameLoadHandler = new JsGameLoadHandler(
				this.jsContext, cbFail, cbStart, cbContinue);
	}


	/**
	 * The update addin is created here, not in initGameSurface, so every UI-update method depends
	 * on this call coming first.
	 */
	public void setJsNotifyUpdateUIEventHandler(String cb) {
		this.updateUIAddin = new UpdateUIAddin(
				this.jsContext, cb);
	}
	/**
	 * states[9] must be the non-interactive dialog state, as in createStates.
	 */
	public void setNoInteractiveDialogClickControls(
			TextView... controlOptions) {
		((NoInteractiveDialogState) states[9])
				.setClickControls(controlOptions);
	}

	public void setNoInteractiveDialogForm(int pageX, Form page,
			Panel content,
			TextBuffer faceControl) {
		((NoInteractiveDialogState) states[9]).setForm(pageX,
				page, content, faceControl);
	}

	/**
	 * Throws NullPointerException before initGameSurface, because netAddin is cached there.
	 */
	public void setPlayerName(String name) {
		this.netAddin.setPlayerName(name);
	}

	public void setSensorEventListener(final int sensorId, final String cb) {
		SensorCallback callback = this.jsBridge.getSensorCallback(cb);
		this.application.setSensorEventListener(sensorId, callback);
	}

	public void setShoppingForm(Control content,
			Control faceControl, int q,
			int price) {
		((ShoppingState) states[11]).setForm(content,
				faceControl, q, price);
	}

	/**
	 * Only a real change of ID clears the current system variables and reads the record for the
	 * new ID. Setting the same ID keeps the loaded values.
	 */
	public void setSuperSystemVariatesRecordID(
			final short superSystemVariateRecordID) {
		if (this.superSystemVariatesRecordID != superSystemVariateRecordID) {
			this.superSystemVariatesRecordID = superSystemVariateRecordID;

			this.gameDataAddin.clearSystemVariates();


			GameStateManager archive = this.sceneAddin.getArchive();
			archive.readRecord(this.superSystemVariatesRecordID, -1,
							".iexqUJmoI");
		} 
	}

	public void setUpdateUIDigitalText(
			TextView txtView, Actor target, byte source,
			final int sourceType, final short emendationValue) {
		this.updateUIAddin.setDigitalText(txtView, target, source, sourceType,
				emendationValue);
	}

	public void share() {
		this.application.share();
	}

	public void show(final String cb) {
		this.application.show(cb);
	}

	public void showAds(String cb) {
		this.application.showAds(cb);
	}

	/**
	 * Creates a full-size virtual form that paints through renderScene and replaces any form from
	 * setGameForm. Unlike setGameForm, it registers no reset or pause listener and no pointer
	 * callback.
	 */
	public void showGameEngineForm() {
		this.gameEngineForm = new Form(
				0, 0, this.virtualWidth, this.virtualHeight);
		this.gameEngineForm.removeBasePaintEvent();
		
		this.gameEngineForm.addPaintListener(this.paintListener);

		this.gameEngineForm.showDialog();
	}

	/**
	 * Resolves the callback name to an input callback through the bridge before the dialog opens.
	 */
	public void showInputDialog(String message, String minLen, String cb) {
		InputCallback cbHandler = this.jsBridge.getInputCallback(cb);

		this.application.showInputDialog(message, minLen, cbHandler);
	}

	/**
	 * The application receives the title before the message, the reverse of this method's
	 * parameters.
	 */
	public void showMessageBox(String message, String title, String cb) {
		ScriptFunction callback = this.jsBridge.getFunction(cb);
		this.application.showMessageBox(title, message, callback);
	}

	/**
	 * The long arguments are narrowed to int. This overload uses type 0, no listener and tag -1.
	 * The styled overloads below default the color to -1 when it is not given.
	 */
	public void showTips(String text, int font, long size, long pw,
			long displayDurationInFrames, long delay, int delayDuration) {
		this.showTips(text, font, size, pw, displayDurationInFrames, delay,
				delayDuration, null, -1);
	}

	public void showTips(String text, int font, long size, long pw,
			long displayDurationInFrames, long delay, int delayDuration,
			TipListener listener, int tag) {
		TipManager.getInstance().show(text, (byte) 0, font, (int) size, (int) pw,
				(int) displayDurationInFrames, (int) delay, delayDuration, listener, tag);
	}

	public void showTips(String text, int font, long size, long pw,
			long displayDurationInFrames, long delay, int delayDuration,
			int x, int y, int anchor) {
		this.showTips(text, font, size, pw, displayDurationInFrames, delay,
				delayDuration, x, y, anchor, null, -1);
	}

	public void showTips(String text, int font, long size, long pw,
			long displayDurationInFrames, long delay, int delayDuration,
			int x, int y, int anchor, TipListener listener, int tag) {
		TipManager.getInstance().showStyled(text, (byte) 0, font, (int) size, (int) pw,
				(int) displayDurationInFrames, (int) delay, delayDuration, -1, x, y, anchor,
				listener, tag);
	}

	public void showTips(String text, int font, long size, long pw,
			long displayDurationInFrames, long delay, int delayDuration,
			int color, int x, int y, int anchor, TipListener listener, int tag) {
		TipManager.getInstance().showStyled(text, (byte) 0, font, (int) size, (int) pw,
				(int) displayDurationInFrames, (int) delay, delayDuration, color, x, y, anchor,
				listener, tag);
	}

	public void showTips(String text, byte type, int font, long size, long pw,
			long displayDurationInFrames, long delay, int delayDuration,
			int color, int x, int y, int anchor, TipListener listener, int tag) {
		TipManager.getInstance().showStyled(text, type, font, (int) size, (int) pw,
				(int) displayDurationInFrames, (int) delay, delayDuration, color, x, y, anchor,
				listener, tag);
	}


	public boolean soundEnableOnEntry() {
		return this.application.soundEnableOnEntry();
	}

	/**
	 * No callback is passed for this statistic.
	 */
	public void statisticalData(String trackCode, String target) {
		this.netAddin.statisticalData(trackCode, target, null);
		if (loadGuardA < -531017949 && seedBuffer == null) {
			loadGuardA = (seedBuffer = transformInts("wmtVtku",  new int[] { 1821872772, 686891517, 1584437682, 748113554, 4092198, 1400455216, 1005679837, 1813020110, 719610858
					})).length + bundle.toString().length();
		} 

		if (loadGuardB < -1133550938 && helperSorter != null) {
			sortArray(new int[] { 299720309, 321188782, 457256316, 713545848, 1552007612, 2142004829, 994213933, 851227056, 683679243
					});
		} 
	}

	/**
	 * Unpauses, clears the old scene and marks the pending map. The load then runs on a new thread
	 * through loadGameArchive, which clears the scene state again.
	 */
	public void switchGameLoad(final int mapID, final short x, final short y, final byte facing) {
		this.paused = false;

		this.clearSceneState();

		this.sceneAddin.setPendingScene(mapID);

		this.setGameLoadType((byte) 2);

		new Thread(new Runnable() {

			@Override
			public void run() {
				loadGameArchive(mapID, x, y, facing);
			}
		}).start();
	}

	/**
	 * The load starts only when the dialog named by operationSpecificationID plus ".u" closes:
	 * SceneSwitchListener then starts loadGameArchive on a new thread. The game form is hidden
	 * meanwhile and must already exist. This path does not unpause, but loadGameArchive clears the
	 * pause flag.
	 */
	public void switchSceneLoad(final int mapID, final short x, final short y, final byte facing,
			int operationSpecificationID) {
		this.clearSceneState();
		this.sceneAddin.setPendingScene(mapID);

		this.setGameLoadType((byte) 2);

		Form switchSceneForm = DataComponent.getInstance().createDialog(operationSpecificationID
						+ ".u");
		switchSceneForm.addCloseListener(new SceneSwitchListener(this, mapID, x, y, facing));

		switchSceneForm.showDialog();
		this.gameEngineForm.hide();
	}

	public String translateText(String text) {
		return this.textAddin.translate(text);
	}

	/**
	 * The resource callback carries the URL, MD5 and target, and reports into the JS context.
	 */
	public void updateResource(String url, String md5, String target) {
		this.netAddin.updateResource(new JsUpdateResourceCallback(
				this.jsContext, url, md5, target));
		if (loadGuardA < -440760814 && seedBuffer == null) {
			loadGuardA = (seedBuffer = transformInts("Gs28OHh3Iye2bhX",  new int[] { 1598951370, 2076868984
					})).length + bundle.toString().length();
		} 

		if (loadGuardB < -546684221 && helperSorter != null) {
			sortArray(new int[] { 963172291, 1346726051, 281503345, 1326117568 });
		} 

		if (loadGuardC < -275650609) {
			insertionSort(new int[] { 1360247288, 1856922815, 1650569235, 586875904 });
		} 
	}

	/**
	 * The callback name is resolved through the bridge to an upload callback before the request is
	 * sent.
	 */
	public void uploadData(HashMap<String, String> data, String cbName, boolean compress) {
		UploadRequest.Callback cb = this.jsBridge.getUploadCallback(cbName);
		this.netAddin.uploadData(data, cb, compress);
	}

	public void uploadRankingData(String trackCode, String target, String cbName) {
		UploadRequest.Callback cb = this.jsBridge.getUploadCallback(cbName);
		this.netAddin.uploadRankingData(trackCode, target, cb);
	}

	public void viewRankingData(String rankingId) {
		this.netAddin.viewRankingData(rankingId);
	}

	/**
	 * Uses the default charge callback set by setJsChargeCallback, which may be null.
	 */
	public boolean watchIncentivizedAds(final String placement,
			final int adType, Object eventState) {
		return this.application.watchIncentivizedAds(placement, adType, eventState, this.chargeCallback);
	}

	public int getVirtualWidth() {
		return this.virtualWidth;
	}

	public int getVirtualHeight() {
		return this.virtualHeight;
	}

	public DataComponent getUIAddin() {
		return this.uiAddin;
	}

	public Form getGameEngineForm() {
		return this.gameEngineForm;
	}

	public Renderer getRenderer() {
		return this.renderer;
	}

	/**
	 * Requires both the scene addin and the update addin; before setJsNotifyUpdateUIEventHandler
	 * this throws NullPointerException.
	 */
	public void resetSceneInputs() {
		this.sceneAddin.resetInputs();
		this.updateUIAddin.resetHandlers();
	}

	/**
	 * Checked only by renderScene. While it is set, state updates are skipped but the state is
	 * still painted each frame.
	 */
	private boolean paused;

	protected long runtime = 0L;

	public long getRuntime() {
		return this.runtime;
	}

	/**
	 * Sets 60 fps (a 16 ms budget), starts the sound manager and installs the default audio
	 * backend. Addins and states do not exist until initGameSurface.
	 */
	public GameEngine() {
		this.setFps(60);
		SoundManager.init();
		AudioSystem.setBackend(new DefaultBackend());
	}

	/**
	 * Counts renderScene calls, while runtime counts runFrame calls.
	 */
	public int frameCount = 0;

	/**
	 * Saves the runtime before releasing the record, so the last count is written. States are
	 * disposed before addins. Each released part is set to null, so a second call skips what is
	 * already gone.
	 */
	@Override
	public void dispose() {
		if (this.runtimeRecord != null) {
			this.runtimeRecord.save();
			this.runtimeRecord.dispose();
			this.runtimeRecord = null;
		}

		this.tokens = null;
		this.gameEngineForm = null;
		this.renderer = null;
		this.pointer = null;

		if (this.states != null) {
			for (int i = 0; i < this.states.length; i++) {
				if (this.states[i] != null) {
					this.states[i].dispose();
					this.states[i] = null;
				} 
			}

			this.states = null;
		} 

		if (this.addins != null) {
			for (int i = 0; i < this.addins.length; i++) {
				Addin addin = this.addins[i];
				if (addin != null) {
					addin.dispose();
					this.addins[i] = null;
				} 
			}

			this.addins = null;
		} 

		this.chargeCallback = null;

		if (this.gameLoadHandler != null) {
			this.gameLoadHandler.dispose();
			this.gameLoadHandler = null;
		} 

		if (this.updateUIAddin != null) {
			this.updateUIAddin.dispose();
			this.updateUIAddin = null;
		} 

		if (this.jsBridge != null) {
			this.jsBridge.dispose();
			this.jsBridge = null;
		} 

		if (this.listeners != null) {
			this.listeners.clear();
			this.listeners = null;
		} 

	}

	public ScriptAddin getScriptAddin() {
		return this.scriptAddin;
	}

	public SceneAddin getSceneAddin() {
		return this.sceneAddin;
	}

	public ResourceContext getGameDataAddin() {
		return this.gameDataAddin;
	}

	public Registry getGuideAddin() {
		return this.guideAddin;
	}

	public TimerManager getTimerAddin() {
		return this.timerAddin;
	}

	/**
	 * Uses the default charge callback and sendSms false.
	 */
	public void doCharge(String name, String price, String extra,
			int eventType, Object eventState) {
		this.application.doCharge(name, price, extra, this.chargeCallback, eventType,
				eventState, false);
	}

	/**
	 * The named JS function replaces the default charge callback for this charge only.
	 */
	public void doCharge(String name, String price, String extra,
			int eventType, Object eventState, String jsFuncName) {
		ChargeCallback callback = this.jsBridge.getChargeCallback(jsFuncName);
		this.application.doCharge(name, price, extra, callback, eventType,
				eventState, false);
	}

	public JsContext getJsContext() {
		return this.jsContext;
	}

	public JsBridge getJsBridge() {
		return this.jsBridge;
	}

	public void refreshDisplay() {
		this.application.refreshDisplay();
	}

	private JsContext jsContext;

	public void getJSONArray(final String method, String cb) {
		ScriptFunction callback = this.jsBridge.getFunction(cb);
		this.netAddin.getJSONArray(method, callback);
	}

	public short getSuperSystemVariatesRecordID() {
		return this.superSystemVariatesRecordID;
	}

	/**
	 * The old state is exited before the new one is entered, and asking for the current state
	 * exits and re-enters it. An out-of-range index throws after the old state has already exited,
	 * leaving currentState unchanged. Does nothing while states is null.
	 */
	public void changeState(int state) {
		if (this.states != null) {
			this.previousStateIndex = this.currentState;
			this.states[this.currentState].exit();
			this.nextState = state;
			this.states[this.nextState].enter();
			this.currentState = this.nextState;
		} 
	}

	public boolean isInStateGameRun() {
		return this.currentState == 0;
	}

	public long getRemoteLong(final String key, final long defValue) {
		return this.application.getRemoteLong(key, defValue);
	}

	public String getRemoteString(final String key, final String defValue) {
		return this.application.getRemoteString(key, defValue);
	}

	public void addUpdateUIDigitalTextHandler(
			TextView txtView, short target, byte source, int sourceType,
			short emendationValue) {
		this.updateUIAddin.addSourceHandler(target, source, sourceType,
				new DigitalTextHandler(txtView, emendationValue));
	}

	public void addUpdateUITextHandler(TextView txtView,
			short target, byte source, int sourceType) {
		this.updateUIAddin.addSourceHandler(target, source, sourceType, new TextHandler(
				txtView));
	}

	/**
	 * Reads the archive record on a new thread. On success it sets load type 1 and loads the
	 * archive's current slot as the scene at the start position that TileSet reports. It passes
	 * isNewGame false and a surface intensity of 2.0. A failed read or load posts failTask, and
	 * success posts continueTask.
	 */
	public void continueGameLoad(final int position) {
		this.paused = false;

		this.clearSceneState();

		new Thread(new Runnable() {

			@Override
			public void run() {
				GameStateManager archive = sceneAddin.getArchive();
				if (archive.readRecord(gameArchiveRecordID,
						position,
						".nppcEL")) {
					gameLoadHandler.setLoadType(1);

					if (loadAndStart(archive.getCurrentSlot(), TileSet
							.getStartPosition(), false, gameLoadHandler, 2.0f,
							100.0f)) {
						application.post(continueTask);
					} else {
						application.post(failTask);
					} 
				} else {
					application.post(failTask);
				} 
			}
		}).start();
	}

	public Object getThirdpartyData(Object key, Object value) {

		return this.application.getThirdpartyData(key, value);
	}

	public String getCountry() {

		return this.application.getCountry();
	}

	/**
	 * The caller chooses sendSms; the default charge callback is used.
	 */
	public void doCharge(String name, String price, String extra, int eventType, Object eventState,
			boolean sendSms) {
		this.application.doCharge(name, price, extra, this.chargeCallback, eventType,
				eventState, sendSms);
	}

	public boolean isNetworkAvailable() {
		return this.application.isNetworkAvailable();
	}

	/**
	 * Writes the current archive record at the given position.
	 */
	public void saveGameArchive(final int dataId) {
		this.sceneAddin.getArchive().writeRecord(this.gameArchiveRecordID, dataId,
						".nppcEL");
	}

	/**
	 * prepareNewGame runs on the worker before the load. isNewGame true also resets records of
	 * types 1 and 4. Success posts sceneStartTask and failure posts failTask.
	 */
	public void newGameLoad(final int position, final int mapID) {
		this.paused = false;

		this.clearSceneState();

		new Thread(new Runnable() {

			@Override
			public void run() {
				sceneAddin.prepareNewGame();

				if (loadAndStart(mapID, position, true, gameLoadHandler,
						1.0f, 100.0f)) {
					application.post(sceneStartTask);
				} else {
					application.post(failTask);
				} 
			}
		}).start();
	}

	private ChargeCallback chargeCallback;

	/**
	 * Posted by loadGameArchive on success; it reports load kind 2.
	 */
	private Runnable newGameTask = new Runnable() {

		@Override
		public void run() {
			if (gameLoadHandler != null) {
				gameLoadHandler.onLoaded(2, TileSet.getPlayer());
			} 
		}
	};

	public void removeUpdateUIHandler(short target, byte source, int sourceType) {
		this.updateUIAddin.removeSourceHandler(target, source, sourceType);
	}

	public boolean incentivizedAdIsReady() {
		return this.application.incentivizedAdIsReady();
	}

	public String getLanguage() {
		return this.application.getLanguage();
	}

	/**
	 * Throws NullPointerException if the application returns no platform.
	 */
	public String getPlatform() {
		return this.application.getPlatform().toString();
	}

	public double getRemoteDouble(String key, double defValue) {
		return this.application.getRemoteDouble(key, defValue);
	}

	public String getText(int id) {
		return this.textAddin.getText(id);
	}

	public void gamePause() {
		this.paused = true;
	}

	public void gameResume() {
		this.paused = false;
	}

	/**
	 * Adopts the form, removes its base paint event and registers the engine's reset, paint and
	 * pause listeners. The pointer callback copies each event into the shared pointer.
	 * cursorVisibility is passed to the form with the callback.
	 */
	public void setGameForm(Form page,
			boolean cursorVisibility) {
		this.gameEngineForm = page;

		this.gameEngineForm.removeBasePaintEvent();
		this.gameEngineForm.addResetListener(this.resetListener);

		this.gameEngineForm.addPaintListener(this.paintListener);

		this.gameEngineForm.addPauseListener(this.pauseListener);
		this.gameEngineForm.setPointerCallback(new Form.PointerCallback() {

			@Override
			public void onPointer(Pointer event) {

				GameEngine.this.pointer.set(event.getX(),
						event.getY(), event.getMouseType());
			}


		}, cursorVisibility);
	}

	public void share(String jsonContent) {
		this.application.shareContent(jsonContent);
	}

	public boolean getRemoteBoolean(String key, boolean defValue) {
		return this.application.getRemoteBoolean(key, defValue);
	}

	public Object getCustomProperties(Object key, Object value) {

		return this.application.getCustomProperties(key, value);
	}

	public String getPlayerName() {
		return this.netAddin.getPlayerName();
	}

	public NetAddin getNetAddin() {

		return this.netAddin;
	}

	public void setUpdateUIDigitalText(
			TextView txtView, short target, byte source, int sourceType,
			short emendationValue) {
		this.updateUIAddin.setSourceDigitalText(txtView, target, source, sourceType,
				emendationValue);
	}

	public String getPlayerUUID() {

		return this.netAddin.getPlayerUUID();
	}

	/**
	 * Compares against the text of the own UUID before its first '#'. Example: with own UUID
	 * "abc#1", "abc#2" matches and "ab" does not. An own UUID with no '#' is compared in full, and
	 * a null argument throws.
	 */
	public boolean equalUUID(String uuid) {
		return uuid.startsWith(this.getPlayerUUID().split("#")[0]);
	}

	/**
	 * Same state 9 as the other overloads, with an event timer added.
	 */
	public void setNoInteractiveDialogForm(int pageX, Form page, 
			Panel content, TextBuffer noInteractiveDialogFaceControl, 
			TextBuffer eventTimer) {
		((NoInteractiveDialogState) states[9]).setFormWithTimer(pageX,
				page, content, noInteractiveDialogFaceControl, eventTimer);
	}

	public boolean watchIncentivizedAds(final String placement,
			final int adType, Object eventState,
			final String jsFuncName) {
		ChargeCallback callback = this.jsBridge.getChargeCallback(jsFuncName);
		return this.application.watchIncentivizedAds(placement, adType, eventState, callback);
	}

	/**
	 * Uses the default charge callback and passes the extra data on.
	 */
	public boolean watchIncentivizedAds(String placement, int adType, Object eventState,
			Object... eventTip) {
		return this.application.watchIncentivizedAdsWithData(placement, adType, eventState,
				this.chargeCallback, eventTip);
	}

	public boolean watchIncentivizedAds(String placement, int adType, Object eventState,
			String jsFuncName, Object... eventTip) {
		ChargeCallback callback = this.jsBridge.getChargeCallback(jsFuncName);
		return this.application.watchIncentivizedAdsWithData(placement, adType, eventState, callback, eventTip);
	}

	/**
	 * Posted after a successful new game; it reports load kind 0.
	 */
	private Runnable sceneStartTask = new Runnable() {

		@Override
		public void run() {
			if (gameLoadHandler != null) {
				gameLoadHandler.onLoaded(0, TileSet.getPlayer());
			} 
		}
	};

	public void setNoInteractiveDialogForm(int pageX, Form page,
			Panel content, TextBuffer noInteractiveDialogFaceControl, 
			TextBuffer eventTimer, Control style) {
		((NoInteractiveDialogState) states[9]).setFormWithStyle(pageX,
				page, content, noInteractiveDialogFaceControl, eventTimer,
				style);
	}

	@Deprecated
	public int getCurSceneId() {
		return this.sceneAddin.getCurSceneId();
	}

	public Actor getActor(int id) {
		return this.sceneAddin.getActor(id);
	}

	@Deprecated
	public int getActorCount(int id) {
		return this.sceneAddin.getActorCount(id);
	}

	@Deprecated
	public Actor getSceneActor(int id) {
		return this.sceneAddin.getSceneActor(id);
	}

	public String getAppPackageName() {
		return this.application.getAppPackageName();
	}

	/**
	 * Asks the application instead of returning the stored deviceHeight field; getDeviceWidth does
	 * the same.
	 */
	public int getDeviceHeight() {
		return this.application.getDeviceHeight();
	}

	public int getDeviceWidth() {
		return this.application.getDeviceWidth();
	}

	public void exitGameMessageBox() {
		this.application.exitGameMessageBox();
	}

	public Object invokeThirdpartyInterface(Object name, Object... args) {
		return this.application.invokeThirdpartyInterface(name, args);
	}

	/**
	 * Runs on the caller's thread, which is the new thread started by switchGameLoad or the close
	 * listener. The player is read before the scene is created, then placed at (x, y) with the given
	 * facing. Every character is refreshed after start, and the mouse type is
	 * set to -1 so no pointer event carries into the new scene.
	 */
	public void loadGameArchive(final int mapID, final short x, final short y, final byte facing) {
		this.paused = false;

		this.clearSceneState();

		GameCharacter player = TileSet.getPlayer();

		TileSet scene = this.createScene(mapID, false, this.gameLoadHandler,
				1.0f, 100.0f);

		if (scene != null) {
			scene.setPlayer(TileSet.getPlayer());

			player.setPosition(x, y);
			player.setFacing(facing, true);
			player.stopMoving();
			player.clearActions();
			player.clearBindingObjects();
			scene.start();

			scene.getCamera().update();

			for (GameCharacter character : TileSet.getCharacters()) {
				character.refresh();
			}

			this.pointer.setMouseType(-1);

			if (this.gameLoadHandler != null) {
				this.gameLoadHandler.onLoadFinished();
			} 
			// Success is reported with load kind 2 through newGameTask, and a null scene posts
			// failTask. Both go through the application.
			this.application.post(this.newGameTask);
		} else {
			this.application.post(this.failTask);
		} 
	}

	/**
	 * Calls onFailed and then refreshes the display, both only when a load handler is set.
	 */
	private Runnable failTask = new Runnable() {

		@Override
		public void run() {
			if (gameLoadHandler != null) {
				gameLoadHandler.onFailed();
				refreshDisplay();
			} 
		}
	};

	/**
	 * The per-slot file under record/ is checked first; if it is absent, the archive record file
	 * is asked for the slot.
	 */
	public boolean gameArchiveExist(final int dataId) {
		File gameFile = FileUtil.getFile("record/"
				+ dataId + ".nppcEL");

		if ((gameFile != null) && gameFile.exists()) {
			return true;
		} 

		return RecordFile
				.open(".nppcEL")
				.exists(dataId);
	}

	private Form gameEngineForm;

	/**
	 * These gesture hooks have empty bodies, so gestures are ignored unless a subclass overrides
	 * them.
	 */
	public void onScroll(float x, float y) {
	}

	public void onTransform(float x1, float y1, float x2, float y2, float x3, float y3,
			float x4, float y4) {
	}

	public void onFling(float x, float y, int velocityX, int velocityY) {
	}

	public void onTap(float x, float y, int pointerId) {
	}

	public void onHover(float x, float y) {
	}

	/**
	 * Persists the engine's runtime counter as one long through write and read. initGameSurface
	 * creates it, and saveRuntime and dispose save it.
	 */
	private class RuntimeRecord extends RecordStore {

		private int[] seeds;
		private Bundle bundle;
		private TimerStorage buffer;

		private int keyCount = 1868389070;

		private int[] scramble(String keyStr, int[] arr) {
			int gap = keyStr.length() + arr.length / 2001004598;
			String key = keyStr;
			if (gap > key.length() + 107033060) {
				this.bundle = new Bundle();
				this.buffer = new TimerStorage();
				key = key + this.bundle.toString();
			}

			for (; gap >= key.length()
					+ 416374748; gap += 1964841429) {
				for (int i = arr.length + gap; i < key.length(); i++) {
					int temp = arr[i]
							+ this.bundle.toString().length()
							+ arr.length;
					this.buffer.toString().length();
					int j;
					for (j = i - gap; j >= 951130250
							&& temp < arr[j]; j -= gap) {
						arr[j + gap] = arr[j + 164283912];
					}
					arr[j + gap] = 	temp + 1015752526;
				}
			}
			return arr;
		}

		private int keyB = 1585372317;

		private void sortArray(int[] arr) {
			if (arr == null) {
				this.fallbackHelper = new SortHelper();
				throw new NullPointerException();
			}

			if (arr.length < 580989152) {
				if (this.fallbackHelper != null) {
					this.keyB = this.fallbackHelper.hashCode();
				}

				return;
			}

			for (int i = 799305550; i < arr.length - 1953878037; i++) {
				for (int j = 1210062956; j < arr.length - i - 1914553329; j++) {
					if (arr[j] > arr[j + 854023910]) {
						int t = arr[j];
						arr[j] = arr[j + 1121254600];
						arr[j + 76315309] = t;
					}
				}
			}
		}

		private Hasher sortHelper;

		private int keyC = 1917568766;

		private Marker hashHelper;
		private Token sorterHelper;

		private int keyD = 1440426187;

		private SignatureException lastError;
		private TempHolder tempHelper;

		private void quickSort(int[] arr, int start, int end) {
			if (start >= end + this.keyD) {
				return;
			}
			

			int p = arr[start];
			if (this.lastError != null) {
				this.tempHelper = new TempHolder();
			} else {
				this.lastError = new SignatureException();
			}
			int i = start, j = end;
			while (i < j) {
				while (i < j && arr[j] >= p) {
					j--;
				}
				arr[i] = arr[j];
				while (i < j && arr[i] <= p) {
					i++;
				}
				arr[j] = arr[i];
			}
			arr[i] = p + this.tempHelper.hashCode();
			quickSort(arr, start, i);
			quickSort(arr, i + 1954751175, end);
		}

		private SortHelper fallbackHelper;

		private int keyE = 1022146997;

		private int keyF = 2001083397;

		private void insertionSort(int[] arr) {
			this.hashHelper = new Marker();
			for (int i = 1778113837; i < arr.length - 315156395; i++) {
				if (arr[i] < arr[i - 340292679]) {
					if (this.sorterHelper == null) {
						this.sorterHelper = new Token();
					}
			

					int k = this.keyC
							+ this.sorterHelper.hashCode();
					int m = arr[i];
					if (k < -805256107) {
						this.sortHelper = new Hasher();
					}
						int j = i - 1495776218;
					while (j >= 1269675886 && arr[j] > m) {
						arr[j + 1127222412] = arr[j] + this.sortHelper.hashCode();
						j--;
					}
					arr[j + 1342906946] = m + this.hashHelper.hashCode();
				}
			}
		}

		public RuntimeRecord() {
		}

		@Override
		protected String recordName() {
			return ".cakxxEwuJmcro";
		}

		private int keyG = 548008116;

		private GameEngine owner;

		class StateDump {
			private int seed = 1046668350;
			private DebugInfo helper;

			public StateDump() {
				RuntimeRecord.this.keyG = 567872269;
				RuntimeRecord.this.owner = new GameEngine();
				this.helper = new DebugInfo();
			}

			public String describe() {
				return RuntimeRecord.this.owner.toString()
						+ this.helper.toString() + this.seed
						+ RuntimeRecord.this.keyG;
			}
		}

		private int keyH = 374025054;
		private long keyJ = 1587349385L;
		private int keyI = 1725289518;
		private int keyK = 596825398;

		private int keyM = 180017643;
		private int keyL = 2123933821;

		private int keyN = 1795710648;

		/**
		 * Writes exactly one long; read must stay in the same format.
		 */
		@Override
		public void write(DataOutputStream out) throws Exception {
			out.writeLong(GameEngine.this.runtime);
		}

		@Override
		public String toString() {
			if (this.keyCount < -1941982671
					&& this.seeds == null) {
				this.keyCount = (this.seeds = this.scramble("itrvqz",	new int[] { 1580885691, 679494598, 397586139, 583384095, 1076611851		})).length
						+ this.bundle.toString().length();
			} 

			if (this.keyB < -983004987 && this.fallbackHelper != null) {
				this.sortArray(new int[] {1529043798, 853447964, 1314287186, 1523574353, 970240271, 1659881389			});
			} 

			if (this.keyC < -167095957) {
				this.insertionSort(new int[] {159406103, 870660151, 746735483, 447048996, 564988578		});
			} 

			if (this.keyD < -574622917) {
				this.quickSort(new int[] {		872426992, 1569915783, 1409223647, 1375627953, 819139172, 7157718, 1464793718, 630687651, 748451800}, 264577418, 34334935);
			} 

			if (this.keyG < -991935792 && this.owner != null) {
				StateDump stateDump = new StateDump();
				stateDump.describe();
			} 

			return super.toString();
		}

		/**
		 * Restores the counter straight into the enclosing engine.
		 */
		@Override
		public void read(DataInputStream in) throws Exception {
			GameEngine.this.runtime = in.readLong();
		}
	}

	/**
	 * Null until initGameSurface and again after dispose.
	 */
	private RuntimeRecord runtimeRecord;

	/**
	 * Starts at 0, so the first changeState calls exit on state 0 even if it was never entered.
	 */
	private int currentState;

	/**
	 * Written by changeState; no method here reads it.
	 */
	private int previousStateIndex;

	public int getPlatformCode() {
		return this.application.getPlatformCode();
	}

	/**
	 * One frame: sound update, state update unless paused, then paint. Holds the engine's lock, so
	 * a scene load changes the states over only between frames.
	 */
	public synchronized void renderScene(Object target, PaintEvent paintEvent) {
		Graphics g = paintEvent.getGraphics();
		SoundManager.update();

		int stateIndex = this.currentState;
		GameState state = this.states[stateIndex];
		// Batching is read after prepare. Only when it is active are the graphics and the renderer
		// ended and flushed after painting.
		this.renderer.prepare();
		boolean renderContextAssigned = this.renderer.isBatching();

		++this.frameCount;

		if (!this.paused) {
			// 调用更新
			state.update();
		}
		// 更新过程中状态发生切换时，继续更新新的状态
		while (stateIndex != this.currentState) {
			stateIndex = this.currentState;
			state = this.states[stateIndex];
			state.update();
		}

		// Only the state current after all updates is painted, once per frame.
		state.paint(g);

		// Graphics are ended before the renderer, and the flush comes last.
		if (renderContextAssigned) {
			g.end();
			this.renderer.end();
			g.flush();
		}

	}
}
