/*
 * Holds a window's position, size and maximized flag as plain mutable values, with equality and
 * hashing over all five fields so two states match only when every field matches.
 */
package viewer.display;

public class WindowState
	{
		private int windowX;
		private int windowY;
		private int windowWidth;
		private int windowHeight;
		private boolean maximized;

		public int getWindowX()
		{
			return windowX;
		}

		public void setWindowX(int windowX)
		{
			this.windowX = windowX;
		}

		public int getWindowY()
		{
			return windowY;
		}

		public void setWindowY(int windowY)
		{
			this.windowY = windowY;
		}

		public int getWindowWidth()
		{
			return windowWidth;
		}

		public void setWindowWidth(int windowWidth)
		{
			this.windowWidth = windowWidth;
		}

		public int getWindowHeight()
		{
			return windowHeight;
		}

		public void setWindowHeight(int windowHeight)
		{
			this.windowHeight = windowHeight;
		}

		public boolean isMaximized()
		{
			return maximized;
		}

		public void setMaximized(boolean maximized)
		{
			this.maximized = maximized;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			// The instanceof test also rejects null, and lets a subclass instance equal a
			// WindowState whose five fields match.
			if (!(obj instanceof WindowState))
			{
				return false;
			}
			WindowState that = (WindowState)obj;
			if (this.windowX != that.windowX)
			{
				return false;
			}
			if (this.windowY != that.windowY)
			{
				return false;
			}
			if (this.windowWidth != that.windowWidth)
			{
				return false;
			}
			if (this.windowHeight != that.windowHeight)
			{
				return false;
			}
			if (this.maximized != that.maximized)
			{
				return false;
			}
			return true;
		}
		
		@Override
		public int hashCode()
		{
			// Fields are folded in a fixed order with multiplier 31, so equal states hash alike;
			// for example x=1, y=2, width=0, height=0, not maximized gives 983103, and large
			// values wrap in int arithmetic.
			int result = this.windowX;
			result = 31 * result + this.windowY;
			result = 31 * result + this.windowWidth;
			result = 31 * result + this.windowHeight;
			result = 31 * result + (this.maximized ? 1 : 0);
			return result;
		}
	}
