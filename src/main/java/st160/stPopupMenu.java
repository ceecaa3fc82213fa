package st160;

import javax.swing.JPopupMenu;

/**
 *
 * Popup menu of the analog meter panel.
 *
 */
public class stPopupMenu extends JPopupMenu {

	/**
	 * A new menu holds no items.
	 */
	public stPopupMenu(int type) {
		super();
	}
}
