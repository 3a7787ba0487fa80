/*
 * Implements a clickable widget drawn as a plain push button, a check-style toggle (style bit 2 or
 * 4), or an image button showing one half of its image per state. attachTo and paint both call
 * layout, which places the text origin and fills hitBox and drawBox; paint then clips to drawBox's
 * overlap with the layer and draws according to the style bits. Press, release and refresh update
 * the shared pressed field and post message 273 carrying commandId to the parent, with press
 * adding bit 131072. The move, press and release handlers act only when style bit 268435456 is
 * set.
 */
package app.menu;

import app.render.GlRenderer;
import app.render.TextRenderer;
import app.render.data.Layer;
import app.render.data.Rect;

public final class Button extends Widget {
	/**
	 * Area of the box glyph for check styles and of the whole area for plain buttons; layout fills
	 * it, and paint and press tests read it.
	 */
	Rect hitBox;
	/**
	 * The area grown by one pixel on every side; paint skips the button unless this overlaps the
	 * layer bounds.
	 */
	Rect drawBox;
	/**
	 * Holds 0 or 1. Plain buttons set it on a press that hits and clear it on release, while check
	 * styles flip it on each release or refresh, so for them it is the checked state.
	 */
	public int pressed;

	public Button() {
		this.pressed = 0;
		this.hitBox = new Rect();
		this.drawBox = new Rect();
	}

	@Override
	final boolean release() {
		this.hitBox = null;
		super.release();
		return true;
	}

	@Override
	public final boolean dispatchMove(int modifiers, int coords) {
		if ((this.styleFlags & 268435456) != 0) {
			// coords packs y in the high 16 bits and x in the low 16 bits
			this.hitPoint.y = coords >> 16 & '\uffff';
			this.hitPoint.x = coords & '\uffff';
			this.contains(this.hitPoint);
		}

		// Moves are never reported as handled.
		return false;
	}

	@Override
	public final boolean attachTo(GlRenderer renderer, Widget parent, Rect rect, String text, int layoutMode, int newFlags, int newExtraFlags, int newCommandId, int newUserData) {
		// Bit 65536 is always forced onto the style flags before the base attach.
		boolean attached = super.attachTo(renderer, parent, rect, text, layoutMode, newFlags | 65536, newExtraFlags, newCommandId, newUserData);
		// Laying out at once means origin, hitBox and drawBox are set before the first paint.
		if (attached) {
			this.layout();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean paint(Layer layer) {
		// The flag is cleared before calling layout because layout does nothing while needsLayout
		// is still true.
		if (this.needsLayout) {
			this.needsLayout = false;
			this.layout();
		}

		// Paints only when bit 268435456 is set, the layer bounds are not empty, and intersectInto
		// reports an overlap of drawBox with them; that overlap, written into visible, becomes the
		// clip. Either way the method returns true.
		if ((this.styleFlags & 268435456) != 0 && !isEmpty(layer.bounds) && intersectInto(this.visible, this.drawBox, layer.bounds)) {
			this.canvas.pushClipRect(this.visible);
			// Local bounds moved to screen coordinates; every text draw below uses this as its
			// clip.
			Rect clip = new Rect();
			this.getLocalBounds(clip);
			this.offsetToScreen(clip);
			// Background: with extraFlags bit 32 clear the visible area is filled with palette[1]
			// while closing and palette[2] otherwise; with it set, the inset hitBox is filled in
			// borderColor only when bit 131072 is set and bit 4194304 is clear.
			if ((this.extraFlags & 32) == 0) {
				if (this.closing) {
					this.canvas.fillRect(this.visible, this.palette[1]);
				} else {
					this.canvas.fillRect(this.visible, this.palette[2]);
				}
			} else if ((this.extraFlags & 4194304) == 0 && (this.extraFlags & 131072) != 0) {
				Rect arrow = new Rect();
				Rect hb = new Rect();
				hb.copyFrom(this.hitBox);
				hb.left += this.inset.x;
				hb.top += this.inset.y;
				hb.right -= this.inset.x;
				hb.bottom -= this.inset.y;
				intersectInto(arrow, hb, layer.bounds);
				this.canvas.fillRect(arrow, this.borderColor);
			}

			int accent;
			int textX;
			String label;
			int border;
			int tint;
			int extra;
			// Styles are tested in order: bit 2, then bit 4, then bit 128 with an image, else the
			// plain button.
			if ((this.styleFlags & 2) != 0) {
				if ((this.styleFlags & 32768) == 0) {
					this.drawBevel(this.area);
				}

				accent = this.accentColor;
				GlRenderer target = this.canvas;
				TextRenderer font = this.icon;
				textX = this.origin.x;
				label = this.text;
				border = this.borderColor;
				tint = this.textColor;
				extra = this.extraFlags;
				// The boolean passed to drawWrappedText comes from extraFlags bit 2097152 in every
				// branch.
				target.drawWrappedText(font, textX, this.origin.y, label, accent, tint, (this.extraFlags & 2097152) != 0, clip, false, false);
				this.drawThinBevel(this.hitBox);
				if (this.pressed == 1) {
					// A checked box gets a black square inset by half the padding on each side;
					// padding 6 shrinks hitBox by 3 all round.
					scratch.copyFrom(this.hitBox);
					scratch.left += this.padding / 2;
					scratch.right -= this.padding / 2;
					scratch.top += this.padding / 2;
					scratch.bottom -= this.padding / 2;
					this.canvas.fillRect(scratch, -16777216);
				}
			} else if ((this.styleFlags & 4) != 0) {
				accent = this.accentColor;
				GlRenderer target = this.canvas;
				TextRenderer font = this.icon;
				textX = this.origin.x;
				label = this.text;
				border = this.borderColor;
				tint = this.textColor;
				extra = this.extraFlags;
				target.drawWrappedText(font, textX, this.origin.y, label, accent, tint, (this.extraFlags & 2097152) != 0, clip, false, false);
				// Style 4 fills the box with palette[0] unless extraFlags bit 32 is set, then
				// outlines it.
				if ((this.extraFlags & 32) == 0) {
					this.canvas.fillRect(this.hitBox, this.palette[0]);
				}

				this.drawThinBevel(this.hitBox);
			} else if ((this.styleFlags & 128) != 0 && this.image != null) {
				// Masking with 144 and comparing to 128 means bit 16 is clear: the two states sit
				// side by side and a pressed button uses the right half. With imageWidth 64,
				// pressed samples x 32 to 64 and released x 0 to 32.
				if ((this.styleFlags & 144) == 128) {
					Rect src = new Rect();
					Rect dst = new Rect();
					dst = this.area;
					if (this.pressed != 0) {
						src.left = this.image.imageWidth / 2;
						src.top = 0;
						src.right = this.image.imageWidth;
						src.bottom = this.image.imageHeight;
					} else {
						src.left = 0;
						src.top = 0;
						src.right = this.image.imageWidth / 2;
						src.bottom = this.image.imageHeight;
					}

					this.canvas.drawTexturedRectNoClip(this.image, dst, src);
				} else {
					// With bit 16 set the states are stacked, and a pressed button samples the
					// bottom half of the image.
					Rect src = new Rect();
					Rect dst = new Rect();
					dst = this.area;
					if (this.pressed != 0) {
						src.left = 0;
						src.top = this.image.imageHeight / 2;
						src.right = this.image.imageWidth;
						src.bottom = this.image.imageHeight;
					} else {
						src.left = 0;
						src.top = 0;
						src.right = this.image.imageWidth;
						src.bottom = this.image.imageHeight / 2;
					}

					this.canvas.drawTexturedRectNoClip(this.image, dst, src);
				}

				accent = this.accentColor;
				GlRenderer target = this.canvas;
				TextRenderer font = this.icon;
				textX = this.origin.x;
				label = this.text;
				border = this.borderColor;
				tint = this.textColor;
				extra = this.extraFlags;
				target.drawWrappedText(font, textX, this.origin.y, label, accent, tint, (this.extraFlags & 2097152) != 0, clip, false, false);
			} else {
				// A pressed plain button draws its text and arrow one pixel right and down, so the
				// content looks pushed in.
				if (this.pressed == 1) {
					accent = this.accentColor;
					GlRenderer target = this.canvas;
					TextRenderer font = this.icon;
					textX = this.origin.x + 1;
					int textY = this.origin.y + 1;
					border = this.borderColor;
					tint = this.textColor;
					extra = this.extraFlags;
					target.drawWrappedText(font, textX, textY, this.text, accent, tint, (this.extraFlags & 2097152) != 0, clip, false, false);
					if ((this.styleFlags & 32768) == 0) {
						this.drawThinBevel(this.hitBox);
					}

					Rect arrowBox = new Rect();
					this.getLocalBounds(arrowBox);
					this.offsetToScreen(arrowBox);
					++arrowBox.left;
					++arrowBox.top;
					++arrowBox.right;
					++arrowBox.bottom;
					// The low four bits of extraFlags pick the arrow: 1 down, 2 right, 3 up, 4
					// left; any other value draws none.
					switch (this.extraFlags & 15) {
						case 1:
							this.drawDownArrow(arrowBox);
							break;
						case 2:
							this.drawRightArrow(arrowBox);
							break;
						case 3:
							this.drawUpArrow(arrowBox);
							break;
						case 4:
							this.drawLeftArrow(arrowBox);
					}
				} else if ((this.extraFlags & 15) != 0) {
					accent = this.accentColor;
					Rect arrowBox = new Rect();
					this.getLocalBounds(arrowBox);
					this.offsetToScreen(arrowBox);
					switch (this.extraFlags & 15) {
						case 1:
							this.drawDownArrow(arrowBox);
							break;
						case 2:
							this.drawRightArrow(arrowBox);
							break;
						case 3:
							this.drawUpArrow(arrowBox);
							break;
						case 4:
							this.drawLeftArrow(arrowBox);
					}

					this.accentColor = accent;
				} else {
					if (this.closing) {
						// While closing, the whole image is stretched over the area when
						// extraFlags bit 4194304 is set, and the text is drawn over it.
						if ((this.extraFlags & 4194304) != 0 && this.image != null) {
							this.scratch.left = 0;
							this.scratch.top = 0;
							this.scratch.right = this.image.imageWidth;
							this.scratch.bottom = this.image.imageHeight;
							this.canvas.drawTexturedRectNoClip(this.image, this.area, this.scratch);
						}

						GlRenderer target = this.canvas;
						TextRenderer font = this.icon;
						textX = this.origin.x;
						label = this.text;
						border = this.borderColor;
						tint = this.textColor;
						extra = this.extraFlags;
						target.drawWrappedText(font, textX, this.origin.y, label, this.accentColor, tint, (this.extraFlags & 2097152) != 0, clip, false, false);
					} else {
						accent = this.accentColor;
						GlRenderer target = this.canvas;
						TextRenderer font = this.icon;
						textX = this.origin.x;
						label = this.text;
						border = this.borderColor;
						tint = this.textColor;
						extra = this.extraFlags;
						target.drawWrappedText(font, textX, this.origin.y, label, accent, tint, (this.extraFlags & 2097152) != 0, clip, false, false);
					}

					// Unpressed plain buttons get the full bevel around hitBox unless style bit
					// 32768 is set.
					if ((this.styleFlags & 32768) == 0) {
						this.drawBevel(this.hitBox);
					}
				}
			}

			// Children paint after the button's own content and inside its clip; popClipRect
			// balances the earlier push.
			for (int i = 0; i < this.childCount; ++i) {
				this.children[i].paint(layer);
			}

			this.canvas.popClipRect();
			return true;
		} else {
			return true;
		}
	}

	@Override
	public final boolean layout() {
		boolean laidOut;
		if (this.needsLayout) {
			laidOut = false;
		} else {
			super.layout();
			int size;
			// Plain buttons place text by alignment bits: 768 selects horizontal (256 left, 512
			// right, 768 centre) and 3072 vertical (1024 top, 2048 bottom, 3072 middle); a zero
			// field leaves that coordinate as it was.
			if ((this.styleFlags & 2) == 0 && (this.styleFlags & 4) == 0) {
				// packed text size: height in the high 16 bits, width in the low 16 bits
				size = this.canvas.measureWidth(this.icon, this.text);
				int textHeight = size >> 16 & '\uffff';
				int textWidth = size & '\uffff';
				switch (this.styleFlags & 768) {
					case 256:
						this.origin.x = this.area.left + this.icon.bitmapWidth / 4;
						// The extra 4-pixel margin applies when a bevel is drawn (bit 32768 clear)
						// or extraFlags bit 131072 is set.
						if ((this.styleFlags & 32768) == 0 || (this.extraFlags & 131072) != 0) {
							this.origin.x += 4;
						}
						break;
					case 512:
						this.origin.x = this.area.right - textWidth - this.icon.bitmapWidth / 4;
						if ((this.styleFlags & 32768) == 0 || (this.extraFlags & 131072) != 0) {
							this.origin.x -= 4;
						}
						break;
					case 768:
						// Example: area 10 to 110 and textWidth 40 give origin.x 10 + 50 - 20 =
						// 40.
						this.origin.x = this.area.left + (this.area.right - this.area.left) / 2 - textWidth / 2;
				}

				switch (this.styleFlags & 3072) {
					case 1024:
						this.origin.y = this.area.top + 1;
						if ((this.styleFlags & 32768) == 0 || (this.extraFlags & 131072) != 0) {
							this.origin.y += 4;
						}
						break;
					case 2048:
						this.origin.y = this.area.bottom - textHeight;
						if ((this.styleFlags & 32768) == 0 || (this.extraFlags & 131072) != 0) {
							this.origin.y -= 4;
						}
						break;
					case 3072:
						this.origin.y = this.area.top + (this.area.bottom - this.area.top - textHeight) / 2;
				}

				this.hitBox.copyFrom(this.area);
			} else {
				// Check styles use a square box 4/5 of the icon's bitmapWidth, first rounded down
				// to even; bitmapWidth 21 gives 20 * 4 / 5 = 16.
				size = (this.icon.bitmapWidth & -2) * 4 / 5;
				int areaBottom = this.area.bottom;
				int areaTop = this.area.top;
				this.hitBox.copyFrom(this.area);
				this.hitBox.left += this.inset.x;
				this.hitBox.right -= this.inset.x;
				this.hitBox.top += this.inset.y;
				this.hitBox.bottom -= this.inset.y;
				// Centres the box in the inset height: height 30 and size 16 give offset 7, so the
				// box spans top + 7 to top + 23, and the text starts half a box width right of it.
				int offset = (this.hitBox.bottom - this.hitBox.top - size) / 2;
				this.hitBox.right = this.hitBox.left + size;
				this.hitBox.top += offset;
				this.hitBox.bottom = this.hitBox.top + size;
				this.origin.x = this.hitBox.right + size / 2;
				int textHeight = this.canvas.measureWidth(this.icon, this.text) >> 16 & '\uffff';
				// Text is centred vertically in the full area, then moved down one pixel.
				this.origin.y = this.area.top + (this.area.bottom - this.area.top - textHeight) / 2 + 1;
			}

			this.drawBox.copyFrom(this.area);
			--this.drawBox.left;
			++this.drawBox.right;
			--this.drawBox.top;
			++this.drawBox.bottom;
			laidOut = true;
		}

		return laidOut;
	}

	@Override
	public final boolean dispatchPress(int modifiers, int coords) {
		// A hit presses a plain button, posts commandId with bit 131072 to the parent and captures
		// input to this button; a miss only clears pressed on plain buttons. Always returns false.
		if ((this.styleFlags & 268435456) != 0) {
			this.hitPoint.y = coords >> 16 & '\uffff';
			this.hitPoint.x = coords & '\uffff';
			if (this.contains(this.hitPoint)) {
				if ((this.styleFlags & 2) == 0 && (this.styleFlags & 4) == 0) {
					this.pressed = 1;
				}

				this.updateBounds(false);
				this.forwardToParent(273, this.commandId | 131072, coords);
				this.setCapture(this);
			} else if ((this.styleFlags & 2) == 0 && (this.styleFlags & 4) == 0) {
				this.pressed = 0;
			}
		}

		return false;
	}

	@Override
	public final boolean restore() {
		// Clears closing and detached; check styles keep their checked state, while plain buttons
		// are unpressed.
		this.closing = false;
		this.detached = false;
		this.updateBounds(false);
		if ((this.styleFlags & 2) == 0 && (this.styleFlags & 4) == 0) {
			this.pressed = 0;
		}

		return true;
	}

	@Override
	public final boolean dispatchRelease(int modifiers, int coords) {
		if ((this.styleFlags & 268435456) != 0) {
			this.hitPoint.y = coords >> 16 & '\uffff';
			this.hitPoint.x = coords & '\uffff';
			// The release posts commandId to the parent whether or not the pointer is still
			// inside, and reports the event as handled.
			if ((this.styleFlags & 2) == 0 && (this.styleFlags & 4) == 0) {
				this.pressed = 0;
			} else {
				this.pressed ^= 1;
			}

			this.updateBounds(false);
			this.forwardToParent(273, this.commandId, coords);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean refresh() {
		// Acts like a release with coordinates 0, but without the style bit 268435456 test.
		if ((this.styleFlags & 2) == 0 && (this.styleFlags & 4) == 0) {
			this.pressed = 0;
		} else {
			this.pressed ^= 1;
		}

		this.updateBounds(false);
		this.forwardToParent(273, this.commandId, 0);
		return true;
	}
}
