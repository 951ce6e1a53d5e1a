package com.ralderel.pit;

import android.app.Activity;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * What screens that host their tabs as activities (ActivityGroup: TopTabActivity, BaseTabActivity)
 * need under Robolectric: use it with @Config(shadows = ShadowTabActivity.class) and call
 * allowTabs() before such a screen starts.
 */
@Implements(Activity.class)
public class ShadowTabActivity extends ShadowActivity {

	@RealObject
	private Activity real;

	/** A tab's parent is its host, as the framework set it; Robolectric's knows only parents set through it. */
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}

	/** The host starts its tabs through ActivityThread, whose check for SDK sandbox activities Robolectric can't answer. */
	public static void allowTabs() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}
}
