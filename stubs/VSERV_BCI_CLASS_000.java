// Stand-in for the ad service: it shows no ad and hands straight on to the MIDlet's own start.
import java.util.Hashtable;

public class VSERV_BCI_CLASS_000 {
	private final tetris midlet;

	public VSERV_BCI_CLASS_000(final tetris midlet, final Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		midlet.VSERV_BCI_orgApp_Start_000();
	}
}
