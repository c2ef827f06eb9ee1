/*
 * MIDlet entry point that builds one GameCanvas, shows it on each start, resumes the game when the
 * canvas states call for it, forwards pauses, and ends the application through endApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RugbyLeague extends MIDlet
{
	private GameCanvas canvas;

	public RugbyLeague()
	{
		canvas = new GameCanvas(this);
	}

	public void startApp()
	{
		Display.getDisplay(this).setCurrent(this.canvas);

		if (canvas.screenState == 6 && canvas.previousState != 4)
		{
			canvas.resumeGame();
		}
	}


	public void pauseApp()
	{
		canvas.pauseGame();
	}


	public void destroyApp(boolean isDestroyed) {}


	public void endApp()
	{
		System.gc();
		destroyApp(false);
		notifyDestroyed();
	}
}
