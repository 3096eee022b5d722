/*
 * Checks where HomeActivity navigates: on a plain launch it starts IndexActivity, its cart and
 * personal tabs start CartActivity and PersonalActivity, and a type extra naming PersonalActivity
 * opens that screen.
 */
package com.daldadex.yake.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daldadex.yake.R;
import com.daldadex.yake.ShopTest;

import org.junit.Test;

public class HomeActivityTest extends ShopTest {

	@Test
	public void opensIndexAndEachTab() {
		HomeActivity home = start(HomeActivity.class);
		// Robolectric's getNextStartedActivity removes the intent it returns, so each assertion
		// sees only the activity started by the step just before it.
		assertEquals(IndexActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.tab_cart);
		assertEquals(CartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.tab_personal);
		assertEquals(PersonalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensPersonalForItsType() {
		// The type extra carries the simple class name as a string, not a class object.
		HomeActivity home = start(HomeActivity.class, new Intent().putExtra("type", "PersonalActivity"));
		next(home, PersonalActivity.class);
	}
}
