/*
 * Registration contract between an image and its parts. Magnification steps and z levels are added
 * first, and then addLevel joins a layer to one of each. Every callback type is handed a lookup
 * back to the image. The lookups answer neighbour and end-of-range queries over the image's sorted
 * steps and z levels, and the nested holder and target types let one layer be listed under both a
 * step and a z level.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;

interface ImageEvents extends SlideLevel {
    void addLevel(ImageCallback image, ZoomLevel magnification, Resolution resolution);

    void addMagnification(MagnificationCallback magnification);

    void addZLevel(ZLevelCallback zLevel);

    interface ZLevelLookup extends SlideLevel {
        boolean isHighestZ(ZLevelHolder zLevel);

        ZLevel getNextZ(ZLevelHolder zLevel);

        boolean isLowestZ(ZLevelHolder zLevel);

        ZLevel getPreviousZ(ZLevelHolder zLevel);
    }

    interface MagnificationLookup extends SlideLevel {
        boolean isHighest(MagnificationHolder magnification);

        SlideZoomLevel getNextLevel(MagnificationHolder magnification);

        boolean isLowest(MagnificationHolder magnification);

        SlideZoomLevel getPreviousLevel(MagnificationHolder magnification);
    }

    interface ZLevelCallback extends ZLevelHolder, Destroyable {
        void setLookup(ZLevelLookup lookup);
    }

    interface MagnificationCallback extends MagnificationHolder, Destroyable {
        void setListener(MagnificationLookup listener);
    }

    interface ImageCallback extends MagnificationHolder.MagnificationTarget, ZLevelHolder.ZLevelTarget, Destroyable {
        void setLookup(LevelLookup lookup);
    }
}
