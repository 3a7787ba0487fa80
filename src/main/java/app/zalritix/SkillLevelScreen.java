/*
 * Menu screen for picking one of four skill levels for a linked CareersScreen. buildLayout
 * attaches the screen, four unlabeled level buttons with ids 8, 7, 6 and 11, a Back button with id
 * 9 and a title panel, each one only if the one before it attached. Button messages then reach
 * forwardToParent. It splits the packed param, stores the level through pickLevel and marks the
 * screen pending, or marks the screen done for Back. Other messages and ids go on to the
 * MenuScreen parent.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.menu.Button;
import app.menu.MenuScreen;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;
import app.render.data.Rect;

public final class SkillLevelScreen extends MenuScreen {
public PoolGame engine;
/**
 * Filled from the child list at the end of buildLayout, they stay null if any attach failed. The
 * id 11 button has no field.
 */
Button firstLevelButton;
Button secondLevelButton;
Button thirdLevelButton;
public CareersScreen selection = null;

/**
 * setPending runs even when selection is null; the level index is stored only when a selection is
 * linked.
 */
private void pickLevel(int index){
	super.setPending();
	if (selection != null){
		selection.selectedDifficulty = index;
	}
}

@Override
public final void forwardToParent(int message, int param, int source){
	// The upper 16 bits of param go to x and the lower 16 bits to arg. For example, 0x00000008
	// gives x 0 and arg 8, which picks level 0, while 0x00010008 gives x 1 and goes to the parent.
	int arg = param & 0xFFFF;
	int x = (param >> 16) & 0xFFFF;
	switch (message){
	// Message 272 is consumed here and never reaches the parent.
	case 272:
		break;
	case 273:
		// Ids 8, 7, 6 and 11 map to level indices 0 to 3 and id 9 closes the screen. Any other id
		// goes to the parent, so a renamed button id must change here too.
		if ((x == 0) && (arg == 8)){
			pickLevel(0);
		}else if((x == 0) && (arg == 7)){
			pickLevel(1);
		}else if((x == 0) && (arg == 6)){
			pickLevel(2);
		}else if((x == 0) && (arg == 11)){
			pickLevel(3);
		}else if((x == 0) && (arg == 9)){
			super.setDone();
		}else{
			super.forwardToParent(message, param, source);
		}
		break;
	default:
		super.forwardToParent(message, param, source);
	}
}

/**
 * Builds the skill level panel and its buttons; returns false as soon as
 * one of the parts fails to attach.
 **/
public final boolean buildLayout(GlRenderer renderer) {
	// Rect coordinates use a 0 to 65536 scale. This first box covers the whole range for the
	// screen itself, and the same Rect is then overwritten for each later child.
	Rect boundingBox = new Rect();
	int colors[] = new int[5];

	boundingBox.left = 0;
	boundingBox.right = 65536;
	boundingBox.top = 0;
	boundingBox.bottom = 65536;
	// The screen attaches with a null parent; if this fails, nothing else is built and false is
	// returned.
	boolean ok = attachTo(renderer, null, boundingBox, "Skill Level", 0,
			268435456, 0, 1, 0);

	if (ok) {
		setAccentColor(-16777216);
		setBorderColor(-2894893);

		setTextColor(-16777216);
		colors[0] = -1;
		colors[1] = -2039584;
		colors[2] = -2894893;
		colors[3] = -8421505;
		colors[4] = -12632257;

		// One five-entry colors array is refilled with the same values before every setPalette
		// call, so each widget's palette comes from identical contents.
		setPalette(colors);

		setImageByName("SkillLevel.tga", "ui", "res.xmf");
		setIconByName("", "ui", "res.xmf");

		// The first level button spans 0x5fc0 to 0x9fc0 across, that is 24512 to 40896. This is a
		// width of 16384, a quarter of the full scale, centred at 32704.
		boundingBox.left = 0x5fc0;
		boundingBox.right = 0x9fc0;
		boundingBox.top = 0x1A55;
		boundingBox.bottom = 0x62AA;
		Widget other = new Button();
		// Each button's id argument, here 8, is also the key that findChildById uses at the end.
		ok = other.attachTo(renderer, this, boundingBox, "", 5, 268537600,
				32, 8, 0);

		if (ok) {
			other.setAccentColor(-1);
			other.setBorderColor(-3114856); // border color;
			other.setTextColor(-16777216); // font color

			colors[0] = -459528;
			colors[1] = -2089984;
			colors[2] = -3114856;
			colors[3] = -8852232;
			colors[4] = -13048584;

			other.setPalette(colors);

			other.setIconByName("Arial18B", "ui", "res.xmf");

			boundingBox.left = 0x1600;
			boundingBox.right = 0x5600;
			boundingBox.top = 0x5E55;
			boundingBox.bottom = 0xA800;
			other = new Button();
			ok = other.attachTo(renderer, this, boundingBox, "", 5, 268537600,
					32, 7, 0);

			if (ok) {
				other.setAccentColor(-1);
				other.setBorderColor(-3114856); // border color;
				other.setTextColor(-16777216); // font color

				colors[0] = -459528;
				colors[1] = -2089984;
				colors[2] = -3114856;
				colors[3] = -8852232;
				colors[4] = -13048584;

				other.setPalette(colors);

				other.setIconByName("Arial18B", "ui", "res.xmf");

				boundingBox.left = 0xAA40;
				boundingBox.right = 0xE9C0;
				boundingBox.top = 0x5f55;
				boundingBox.bottom = 0xA900;
				other = new Button();
				ok = other.attachTo(renderer, this, boundingBox, "", 5,
						268537600, 32, 6, 0);

				if (ok) {
					other.setAccentColor(-1);
					other.setBorderColor(-3114856); // border color;
					other.setTextColor(-16777216); // font color

					colors[0] = -459528;
					colors[1] = -2089984;
					colors[2] = -3114856;
					colors[3] = -8852232;
					colors[4] = -13048584;

					other.setPalette(colors);

					other.setIconByName("Arial18B", "ui", "res.xmf");

					boundingBox.left = 0x5f40;
					boundingBox.right = 0x9EC0;
					boundingBox.top = 0xA400;
					boundingBox.bottom = 0xEDAA;
					other = new Button();
					ok = other.attachTo(renderer, this, boundingBox, "", 5,
							268537600, 32, 11, 0);

					if (ok) {
						other.setAccentColor(-1);
						other.setBorderColor(-3114856); // border color;
						other.setTextColor(-16777216); // font color

						colors[0] = -459528;
						colors[1] = -2089984;
						colors[2] = -3114856;
						colors[3] = -8852232;
						colors[4] = -13048584;

						other.setPalette(colors);

						other.setIconByName("Arial18B", "ui","res.xmf");

						boundingBox.left = 0x0140;
						boundingBox.right = 0x2640;
						boundingBox.top = 0xE000;
						boundingBox.bottom = 0xFE00;

						other = new Button();
						// Back, with id 9, is the only button given a label and its own image.
						ok = other.attachTo(renderer, this, boundingBox,
								"Back", 5, 268537744, 32, 9,
								0);
						if (ok) {
							other.setAccentColor(-459528);
							other.setBorderColor(-3114856); // border color;
							other.setTextColor(-16777216); // font color

							colors[0] = -459528;
							colors[1] = -2089984;
							colors[2] = -3114856;
							colors[3] = -8852232;
							colors[4] = -13048584;

							other.setPalette(colors);
							other.setImageByName("ClearButton.tga", "ui","res.xmf");

							other.setIconByName("Trajan Pro24", "ui","res.xmf");
							boundingBox.left = 0x0400;
							boundingBox.right = 0x6400;
							boundingBox.top = 0x02AA;
							boundingBox.bottom = 0x1B55;

							other = new TextPanel();

							// The title panel gets id 0, which forwardToParent never tests.
							ok = other.attachTo(renderer, this, boundingBox,
									"Skill Level", 1, 268435968, 32, 0, 0);
							if (ok) {
								other.setAccentColor(-459528);
								other.setBorderColor(-12031912); // border color;
								other.setTextColor(-16777216); // font color

								colors[0] = -459528;
								colors[1] = -2089984;
								colors[2] = -3114856;
								colors[3] = -8852232;
								colors[4] = -13048584;

								other.setPalette(colors);
								other.setIconByName("Trajan Pro40", "ui", "res.xmf");
								
								// Reached only after all six attaches succeeded; each lookup uses
								// the id given at attach time.
								firstLevelButton = (Button)findChildById(8);
								secondLevelButton = (Button)findChildById(7);
								thirdLevelButton = (Button)findChildById(6);
							}
						}
					}
				}
			}
		}
	}

	return ok;
}
}
