package viewer.display;

import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ImageHolderTest
{
    @Test
    void holderFollowsTheBoundProducerOnly()
    {
        BufferedImage first = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        ImageHolderBase<String> a = new ImageHolderBase<String>(first, "a0");
        ImageHolderBase<String> b = new ImageHolderBase<String>(null, "b0");
        ImageHolder<String> holder = new ImageHolder<String>(a);
        final List<String> heard = new ArrayList<String>();
        holder.addListener(new ImageProducerListener<String>()
        {
            @Override
            public void imageChanged(ImageProducer<String> producer, String value)
            {
                heard.add(value);
            }
        });

        a.setImage(first, "a1");
        holder.bindTo(b);
        a.setImage(first, "a2");
        b.setImage(first, "b1");
        assertEquals("[a1, b0, b1]", heard.toString());
        assertEquals("b1", holder.getValue());

        a.reset();
        assertEquals("a0", a.getValue());
        assertTrue(a.isComplete());
        a.release();
        assertFalse(a.isComplete());
        final BufferedImage[] seen = {first};
        holder.withImage(new ImageProducer.ImageVisitor<String>()
        {
            @Override
            public void visit(BufferedImage image, String position)
            {
                seen[0] = image;
            }
        });
        assertSame(first, seen[0]);
    }
}
