// Example game. The engine is the global hs_main; main() runs once its surface is ready.
// print(...) writes one line to standard output.

function main() {
	print(hs_main.getText(4));
	hs_main.setFps(30);
	hs_main.setJsGameLoadEventHandler("onLoadFailed", "onGameStarted", "onGameContinued");
	hs_main.setExitGameCallback("onExit");
	// Needed before any dialog covers the game form (its pause resets the scene's inputs).
	hs_main.setJsNotifyUpdateUIEventHandler("onUpdateUI");

	// The game form covers the virtual screen: the scene paints on it, a tap walks the player there.
	var form = new Packages.ui.Form(0, 0, hs_main.getVirtualWidth(), hs_main.getVirtualHeight());
	hs_main.setGameForm(form, false);
	form.showDialog();

	if (hs_main.gameArchiveExist(0)) {
		hs_main.continueGameLoad();
	} else {
		hs_main.newGameLoad(0);
	}
}

// A new game (code 0) or a scene switch (code 2) has started: keep it.
function onGameStarted(code, player) {
	print("New game in scene", hs_main.getCurSceneId(), "- player at", player.getX(), player.getY());
	hs_main.saveGameArchive();
	print("Game saved:", hs_main.gameArchiveExist(0));
}

function onGameContinued(code, player) {
	print("Game continued in scene", hs_main.getCurSceneId(), "- player at", player.getX(), player.getY());
	hs_main.show("Welcome back");
}

function onLoadFailed(loadType) {
	print("Load failed, load type", loadType);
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
