/*
 * Holds the requested viewport and applies one initial view policy per slide, as soon as a real
 * slide is shown and the canvas size is known. Three flags gate this. hasSlide follows the slide
 * holder. sizeKnown turns on the first time a bound or changed position covers more than one
 * pixel. applied blocks repeat applications until the slide returns to the default format. Slide
 * changes, policies that become active, newly added policies, size updates and the reset action
 * all lead into applyInitialView, which picks the document or image policy list by media type.
 * Until a policy has applied, reads return NO_POSITION.
 */
package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.ChangeListener3;
import viewer.display.VirtualSlideFactory;
import viewer.display.ListenerList;
import viewer.display.ObservableValue;
import viewer.display.RequestedImagePosition;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;
import viewer.display.ActionFactoryProvider;
import viewer.display.Action2;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;
import com.quatetix.mscope.imaging.slides.MediaType;
import com.quatetix.mscope.viewer.component.ViewConstants;
import viewer.display.ViewerConfig;

/**
 * The <code>InitialViewManager</code> is responsible for applying the initial viewport when a new image is loaded.
 */
public class InitialViewManager extends ValueHolder<RequestedImagePosition>
    implements ActionFactoryProvider {

  /**
   * Separate lists for images and documents, seeded from configured names; addPolicy puts each new
   * policy into both.
   */
  private final ListenerList<InitialViewPolicy> imagePolicies;
  private final ListenerList<InitialViewPolicy> documentPolicies;
  private final ObservableValue<DisplayedSlideDescription> slideHolder;

  /**
   * The flags are volatile, so a write made in one listener callback is seen by reads on other
   * threads.
   */
  private volatile boolean hasSlide = false;
  private volatile boolean sizeKnown = false;
  private volatile boolean applied = false;


  private ValueListener<DisplayedSlideDescription> slideListener =
      new ValueListener<DisplayedSlideDescription>() {

        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> observable,
            DisplayedSlideDescription description) {
          // Only a change to the default image format clears applied; switching straight from one
          // real slide to another keeps it set, so no new policy is applied.
          hasSlide = description.getFormat() != VirtualSlideFactory.DEFAULT_IMAGE;
          if (!hasSlide) {
            applied = false;
          }
          applyInitialView();
        }
      };

  private ChangeListener3<InitialViewPolicy> policyListener =
      new ChangeListener3<InitialViewPolicy>() {
        @Override
        public void onChange(InitialViewPolicy source) {
          // Only a policy that reports itself active retries the application; other changes are
          // ignored.
          if (source.isActive()) {
            applyInitialView();
          }
        }
      };

  public InitialViewManager(ObservableValue<DisplayedSlideDescription> slideHolder,
      ViewerConfig config) {

    // Starts with no position, and getValue keeps returning NO_POSITION until a policy applies.
    super(RequestedImagePosition.NO_POSITION);

    this.slideHolder = slideHolder;

    // The configured default level replaces any "user" entry in the default names before the list
    // is built.
    imagePolicies =
        new ListenerList<InitialViewPolicy>(replaceUserPlaceholder(
            config.getDefaultSlideLevel(),
            ViewConstants.DEFAULT_SLIDE_POLICIES));

    documentPolicies =
        new ListenerList<InitialViewPolicy>(replaceUserPlaceholder(
            config.getDefaultDocumentLevel(),
            ViewConstants.DEFAULT_DOCUMENT_POLICIES));

    slideHolder.addListener(slideListener);
    // Read once here so that a slide which is already present counts before any change arrives.
    hasSlide = slideHolder.getValue().getFormat() != VirtualSlideFactory.DEFAULT_IMAGE;
  }

  @Override
  public void destroy() {
    // The holder listener and the policy listeners are detached and both lists destroyed before
    // the base class; finally still runs the base destroy if any step throws.
    try {
      slideHolder.removeListener(slideListener);
      slideListener = null;
      for (InitialViewPolicy p : imagePolicies) {
        p.removeListener(policyListener);
      }
      imagePolicies.destroy();

      for (InitialViewPolicy p : documentPolicies) {
        p.removeListener(policyListener);
      }
      documentPolicies.destroy();

      policyListener = null;
    } finally {
      super.destroy();
    }
  }

  public RequestedImagePosition getInitialView() {
    // Hides any position held before a policy has applied.
    return applied ? super.getValue() : RequestedImagePosition.NO_POSITION;
  }

  /**
   * Applies the first matching initial view policy to the current slide, if it has not already
   * occurred.
   */
  private void applyInitialView() {
    // Proceeds only with a real slide, a known size and no earlier application for this slide.
    if (!hasSlide || !sizeKnown || applied) {
      return;
    }

    // Document media uses the document list; every other media type uses the image list.
    ListenerList<InitialViewPolicy> policies = slideHolder.getValue().getRenderMode()
        .getMediaType() == MediaType.DOCUMENT ? documentPolicies : imagePolicies;
    for (InitialViewPolicy p : policies) {
      // First match wins: find first applicable policy that is loaded (if appropriate) and apply it.
      if (p == InitialViewPolicy.NONE || !p.isApplicable()) {
        continue;
      }
      // An applicable policy that is not active stops the search, so later policies in the list
      // cannot win before it.
      if (!p.isActive()) {
        // Abort if a policy is applicable, but not loaded.
        break;
      }
      if (p.matches()) {
        applied = true;
        p.apply();
        notifyChanged();
        break;
      }
    }
    // Once a view applies, every USE_ONCE policy in the chosen list is removed from both lists and
    // reset, which also detaches its listener.
    if (applied) {
      // Single-use policies are dropped once a view has been applied.
      for (InitialViewPolicy p : policies) {
        if (p.getLifespan() == InitialViewPolicy.Lifespan.USE_ONCE) {
          removePolicy(p);
          p.reset();
        }
      }
    }
  }

  /**
   * Adds a new policy to the watch list. Once registered, the policy will be tried every time the
   * image changes or size of the canvas changes.
   */
  public ActionResult addPolicy(final InitialViewPolicy policy) {
    // USE_NEVER policies are refused with ActionResult.NONE and are never registered.
    if (policy.getLifespan() == InitialViewPolicy.Lifespan.USE_NEVER) {
      return ActionResult.NONE;
    }
    imagePolicies.add(policy);
    documentPolicies.add(policy);

    policy.addListener(policyListener);
    // Tried at once, so a policy added after the slide and size are already known can still apply.
    applyInitialView();

    return new ActionResult() {
      @Override
      public void deactivate() {
        removePolicy(policy);
      }
    };
  }

  @Override
  public Action2 createAction(String action) {
    // The action name is ignored; every action created here simply retries the application.
    return new Action2() {
      @Override
      public void run() throws Exception {
        applyInitialView();
      }
    };
  }

  @Override
  public void onChanged(ObservableValue<RequestedImagePosition> observable,
      RequestedImagePosition position) {
    // The first position larger than one pixel marks the size as known and may apply a policy
    // before the base class is notified.
    markSizeKnown(position);
    // the initial view applied by markSizeKnown has changed the position since
    super.onChanged(observable, observable.getValue());
  }

  @Override
  public void bindTo(ObservableValue<RequestedImagePosition> other) {
    // A null binding skips the size check but is still passed to the base class.
    if (other != null) {
      markSizeKnown(other.getValue());
    }
    super.bindTo(other);
  }

  private void markSizeKnown(RequestedImagePosition position) {
    // Example: a 1x1 extent has a pixel count of 1 and is ignored, while 640x480 gives 307200 and
    // marks the size known. Nothing here ever clears sizeKnown again.
    if ((position.getExtent().getPixelCount() > 1L) && !sizeKnown) {
      sizeKnown = true;
      applyInitialView();
    }
  }

  private void removePolicy(InitialViewPolicy policy) {
    policy.removeListener(policyListener);
    documentPolicies.remove(policy);
    imagePolicies.remove(policy);
  }

  /**
   * Replaces the "user" entries of the default policy list with the configured value, if any.
   */
  private static String[] replaceUserPlaceholder(String userDefault, String[] defaultValue) {

    // An empty configured value returns the default array itself rather than a copy.
    if (TextUtils.isEmpty(userDefault)) {
      return defaultValue;
    }
    String[] computed = new String[defaultValue.length];
    for (int i = 0; i < defaultValue.length; i++) {
      // Matching ignores case; for example {"User", "x"} with a configured "y" becomes {"y", "x"}.
      if ("user".equalsIgnoreCase(defaultValue[i])) {
        computed[i] = userDefault;
      } else {
        computed[i] = defaultValue[i];
      }
    }
    return computed;
  }

  @Override
  public RequestedImagePosition getValue() {
    return getInitialView();
  }
}
