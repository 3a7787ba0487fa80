/*
 * Message handler for the help screen that OptionsScreen builds: init is taken without forwarding,
 * a command with high word 0 and low word 5 (the id of its Back button) ends the screen, and every
 * other message goes on to MenuScreen.
 */
package app.zalritix;

import app.menu.MenuScreen;

public final class GameGoalScreen extends MenuScreen {
	@Override
	public final void forwardToParent(int code, int wParam, int lParam) {	
	    int l = (wParam & 0xffff);	
	    int h = (wParam >> 16) & 0xffff;	
	    switch (code)	
	    {	
	    case 0x0110://MC_INIT	
	        // prepare child components	
	        break;	
	    case 0x0111://MC_COMMAND	
	    {	
    		if (h == 0 && l == 5)
		    {	
		        super.setDone();	
		        break;	
		    }
	    }

	        super.forwardToParent(code, wParam, lParam);	
	        break;	
	        
	    default:	
	        super.forwardToParent(code, wParam, lParam);	
	        break;	
	    }    
	}
}
