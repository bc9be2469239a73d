// Example game. The engine is the global hs_main; main() runs once its surface is ready.

function main() {
	hs_main.setFps(30);
	hs_main.setJsGameLoadEventHandler("onLoadFailed", "onGameStarted", "onGameContinued");
	hs_main.setExitGameCallback("onExit");
	hs_main.showGameEngineForm();
	if (hs_main.gameArchiveExist(0)) {
		hs_main.continueGameLoad();
	} else {
		hs_main.newGameLoad(0);
	}
}

// A new game (code 0) or a scene switch (code 2) has started: keep it.
function onGameStarted(code, player) {
	hs_main.saveGameArchive();
}

function onGameContinued(code, player) {
	hs_main.show("Welcome back");
}

function onLoadFailed(loadType) {
	hs_main.showMessageBox("The game could not be loaded.", "Example", null);
}

// An update asked for with hs_main.updateResource(url, md5, target) has ended.
function onResourceUpdated(updated, url, target) {
	if (!updated) {
		hs_main.show("Update failed: " + url);
	}
}

function onExit() {
	hs_main.saveGameArchive();
	hs_main.saveRuntime();
}
