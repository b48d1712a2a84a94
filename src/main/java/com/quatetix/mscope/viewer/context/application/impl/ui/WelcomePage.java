/*
 * Shows the start page: a title block, a button that asks the shared PageChangeController for the
 * directory scanner page, and a scrolling list of recently opened media with a thumbnail for each
 * entry. The page observes RecentFilesRegistry, and each notification rebuilds the list through
 * refreshRecentFiles, which also fills thumbnailsGenerationQueue with item-to-button pairs. Every
 * rebuild starts a ThumbnailGenerator thread that copies the queue under its lock, renders
 * thumbnails off the event thread and hands each icon to its button on the event thread. The
 * queue's monitor is the lock that both sides share.
 */
package com.quatetix.mscope.viewer.context.application.impl.ui;

import viewer.display.Messages;
import viewer.display.RecentFilesRegistry;
import viewer.display.ThumbnailProvider;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.ui.RoundButton;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.context.application.impl.PageChangeController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class WelcomePage extends JComponent implements Observer {
    static final Logger LOG = Logger.getLogger(WelcomePage.class);
    private static final Color BACKGROUND_COLOR = new Color(225, 225, 231);
    private static final Color ACCENT_COLOR = new Color(134, 77, 140);
    private static final Color SECONDARY_COLOR = new Color(72, 142, 146);
    private static final Color TEXT_COLOR = Color.WHITE;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    JPanel jPanelContent;
    private final PageChangeController pageChangeController = PageChangeController.getInstance();
    private final ActionGroup<MediaSetItem> switchMediaAction;
    private final JPanel recentFilesPanel = new JPanel();
    /**
     * Font of the content panel, read in buildUi; only its name is used, as the family for every
     * sized font on this page.
     */
    private Font currentFront;
    /**
     * A TreeMap keyed by MediaSetItem, so its keys must be Comparable. An item that compares equal
     * to one already queued replaces that entry, and the earlier button gets no thumbnail.
     */
    private final Map<MediaSetItem, JButton> thumbnailsGenerationQueue = new TreeMap<>();
    /**
     * Holds the most recently started generator; each refresh starts another one.
     */
    Thread thumbnailGenerationThread;
    private final ThumbnailProvider thumbnailProvider = new ThumbnailProvider();

    public WelcomePage(ActionGroup<MediaSetItem> switchMediaAction) {
        this.switchMediaAction = switchMediaAction;
        buildUi();
    }

    private void buildUi() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                setLayout(new BorderLayout());
                createContentPanel();
                // currentFront must be set before the create methods below run, because each of
                // them builds its fonts from currentFront.getName().
                currentFront = jPanelContent.getFont();
                // Glue before, between and after the three sections shares the spare height among
                // them.
                jPanelContent.add(Box.createVerticalGlue());
                jPanelContent.add(createTitlePanel());
                jPanelContent.add(Box.createVerticalGlue());
                jPanelContent.add(createGotoButton());
                jPanelContent.add(Box.createVerticalGlue());
                jPanelContent.add(createRecentFilesPanel());
                jPanelContent.add(Box.createVerticalGlue());
                add(jPanelContent, BorderLayout.CENTER);
                // Registration comes before the first refresh, so any registry change from this
                // point on also rebuilds the list.
                RecentFilesRegistry.getInstance().addObserver(WelcomePage.this);
                refreshRecentFiles();
                setVisible(true);
            }
        });


    }

    private void createContentPanel() {
        jPanelContent = new JPanel();
        jPanelContent.setLayout(new BoxLayout(jPanelContent, BoxLayout.Y_AXIS));
        jPanelContent.setBackground(BACKGROUND_COLOR);
        jPanelContent.setBorder(new EmptyBorder(0, 100, 0, 100));
    }

    private JButton createGotoButton() {
        final RoundButton button = new RoundButton(Messages.get("viewer.welcomepage.goto.directoryscannerpage"));
        button.setActionCommand("DirectoryScannerPage");
        button.setAlignmentX(CENTER_ALIGNMENT);
        button.setBackground(ACCENT_COLOR);
        // With the content area unfilled and the button opaque, the background shown is the plain
        // ACCENT_COLOR fill rather than the look and feel's button face.
        button.setContentAreaFilled(false);
        button.setOpaque(true);
        button.setForeground(TEXT_COLOR);
        // An Integer.MAX_VALUE width lets the button stretch across the vertical box while its
        // height stays at 100.
        button.setPreferredSize(new Dimension(Integer.MAX_VALUE, 100));
        button.setMaximumSize(new Dimension(Integer.MAX_VALUE, 100));
        button.setFont(new Font(currentFront.getName(), Font.PLAIN, 35));
        button.setCornerRadius(30);
        // Clicks go to the shared PageChangeController, with DirectoryScannerPage set above as the
        // action command.
        button.addActionListener(pageChangeController);
        return button;
    }

    private JPanel createRecentFilesPanel() {
        JPanel recentFilesPanelContent = new JPanel();
        recentFilesPanelContent.setLayout(new BoxLayout(recentFilesPanelContent, BoxLayout.Y_AXIS));
        recentFilesPanelContent.setMinimumSize(new Dimension(100, 100));
        // Prefers 400 pixels of height and allows up to 800, with a minimum of 100 by 100; the
        // width may grow to fill the page.
        recentFilesPanelContent.setPreferredSize(new Dimension(Integer.MAX_VALUE, 400));
        recentFilesPanelContent.setMaximumSize(new Dimension(Integer.MAX_VALUE, 800));
        recentFilesPanelContent.setBackground(BACKGROUND_COLOR);

        // recentFilesPanel is the field that refreshRecentFiles refills. It sits inside the scroll
        // pane below, which adds scroll bars only when the buttons overflow.
        recentFilesPanel.setLayout(new WrapLayout(FlowLayout.LEFT, 100, 30));
        recentFilesPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        recentFilesPanel.setBackground(TEXT_COLOR);

        final JLabel titleLabel = new JLabel(Messages.get("viewer.welcomepage.recentfiles"));
        titleLabel.setFont(new Font(currentFront.getName(), Font.PLAIN, 25));
        titleLabel.setForeground(TEXT_COLOR);
        titleLabel.setBorder(new EmptyBorder(12, 12, 12, 12));

        JPanel titlePanelLayout = new JPanel();
        titlePanelLayout.setLayout(new BorderLayout());
        titlePanelLayout.add(titleLabel, BorderLayout.BEFORE_LINE_BEGINS);
        titlePanelLayout.setBackground(SECONDARY_COLOR);
        titlePanelLayout.setSize(new Dimension(Integer.MAX_VALUE, 50));

        final JScrollPane recentFilesScrollPane = new JScrollPane(recentFilesPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        recentFilesPanelContent.add(titlePanelLayout);
        recentFilesPanelContent.add(recentFilesScrollPane);

        return recentFilesPanelContent;
    }

    private JPanel createTitlePanel() {
        final JLabel title = new JLabel(Messages.get("viewer.welcomepage.apptitle.name"));
        final JLabel welcomeText = new JLabel(Messages.get("viewer.welcomepage.welcometext"));
        final JLabel thoughtOfTheDay = new JLabel(Messages.get("viewer.welcomepage.thoughtoftheday"));

        title.setFont(new Font(currentFront.getName(), Font.PLAIN, 80));
        title.setForeground(ACCENT_COLOR);

        welcomeText.setFont(new Font(currentFront.getName(), Font.PLAIN,  17));
        thoughtOfTheDay.setFont(new Font(currentFront.getName(), Font.PLAIN,  17));

        // Centre alignment on each label and on the panel centres them within the vertical boxes.
        title.setAlignmentX(Component.CENTER_ALIGNMENT);
        welcomeText.setAlignmentX(Component.CENTER_ALIGNMENT);
        thoughtOfTheDay.setAlignmentX(Component.CENTER_ALIGNMENT);

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.Y_AXIS));
        titlePanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        titlePanel.setBackground(BACKGROUND_COLOR);
        titlePanel.add(title);
        titlePanel.add(welcomeText);
        titlePanel.add(thoughtOfTheDay);
        return titlePanel;
    }


    private void refreshRecentFiles() {
        // the panel and the queue are filled while no thumbnail thread reads them nor another refresh fills them
        synchronized (thumbnailsGenerationQueue) {
            // Each refresh starts from an empty panel and an empty queue, so buttons from earlier
            // rebuilds are neither shown nor given thumbnails.
            recentFilesPanel.removeAll();
            thumbnailsGenerationQueue.clear();
            final Map<Date, MediaSetItem> recentFiles = RecentFilesRegistry.getInstance().getRecent();
            final ArrayList<Map.Entry<Date, MediaSetItem>> sorted = new ArrayList<>(recentFiles.entrySet());
            // Walks the registry's entries back to front. For a map that iterates by ascending
            // date, such as a TreeMap, the newest file is listed first.
            for (int i = sorted.size() - 1; i >= 0; i--) {
                final Map.Entry<Date, MediaSetItem> entry = sorted.get(i);
                final MediaSetItem item = entry.getValue();
                final Date date = entry.getKey();
                final String formattedDate = DATE_FORMAT.format(date);
                final String file = item.getTitle();
                // The HTML label puts the title on one line and the date under it.
                final String label = "<html>" + file + "<br>" + formattedDate + "</html>";
	    // Each button starts with the /images/icon.png resource as its icon until the generator
	    // replaces it with the item's thumbnail.
	    ImageIcon icon =
		new ImageIcon(getClass().getResource("/images/icon.png"));
                final JButton recentFileButton = new JButton(label,icon);
                recentFileButton.setBackground(TEXT_COLOR);
                recentFileButton.setContentAreaFilled(false);
                recentFileButton.setOpaque(true);
                recentFileButton.setBorder(new EmptyBorder(12, 12, 12, 12));
                recentFileButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // A click switches the viewer to this item, shows the viewer page and
                        // records the item as recently used again.
                        switchMediaAction.perform(item, "system");
                        PageChangeController.getInstance().showPage("ViewerPage");
                        RecentFilesRegistry.getInstance().addRecent(item);
                    }
                });
                thumbnailsGenerationQueue.put(item, recentFileButton);
                recentFilesPanel.add(recentFileButton);
            }
        }
        // The thread is started after the lock is released, so its snapshot sees the complete
        // queue.
        thumbnailGenerationThread = new ThumbnailGenerator();
        thumbnailGenerationThread.start();
    }

    @Override
    public void update(Observable o, Object arg) {
        refreshRecentFiles();
    }

    private class ThumbnailGenerator extends Thread {

        @Override
        public void run() {
            final Map<MediaSetItem, JButton> queue;
            synchronized (thumbnailsGenerationQueue) {
                // Copies the queue under the lock and then works only on the copy, so rendering
                // never holds the lock and a refresh can replace the queue in the meantime.
                queue = new TreeMap<>(thumbnailsGenerationQueue);
            }
            final long start = System.currentTimeMillis();
            LOG.info("Generating thumbnails for recent files");
            final Set<Map.Entry<MediaSetItem, JButton>> entries = queue.entrySet();
            for (Map.Entry<MediaSetItem, JButton> entry : entries) {
                final MediaSetItem key = entry.getKey();
                final JButton value = entry.getValue();
                try {
                    final String medium = key.getLayer().getPath();
                    final File file = new File(medium);
                    final BufferedImage thumb = thumbnailProvider.createThumbnail(file);
                    // Only the icon update runs on the event thread, through invokeLater; thumb is
                    // final so the posted task can capture it.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            value.setIcon(new ImageIcon(thumb));
                        }
                    });
                } catch (Exception e) {
                    LOG.error("Error while generating thumbnails for the recent file: " + key);
                }
            }
            // Revalidate and repaint act on the whole welcome page once all entries are processed;
            // icon tasks posted above may still be waiting on the event thread at this point.
            revalidate();
            repaint();
            final long end = System.currentTimeMillis() - start;
            LOG.info("Generating Thumbnails took " + end + " ms.");

        }
    }
}
