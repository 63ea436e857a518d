/*
 * Timer task that calls refresh on its canvas at each run.
 */
import java.util.TimerTask;

final class RefreshTask extends TimerTask
{
    private GameCanvas canvas;
    
    public RefreshTask(GameCanvas c) { canvas = c; }

    public final void run() { 
        canvas.refresh();
    }
}
