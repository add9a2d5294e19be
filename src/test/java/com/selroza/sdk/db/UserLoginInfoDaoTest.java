/*
 * Saves accounts through AppUtil.saveUserInfo and reads them back through UserLoginInfoDao. save
 * first puts the password on the static WancmsSDKAppService.userinfo, because saveUserInfo is
 * given only the name, and its callback asserts that the password it hands back is the one just
 * set. The test then checks the order of the rows, the replacement of a name saved twice, and
 * deletion by name, down to an empty table.
 */
package com.selroza.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.WancmsUserItem;
import com.selroza.sdk.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts of the login page: last used first, one row a name, deleted by name.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginInfoDaoTest {

    /**
     * The application context gives every call the same database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private void save(String name, String password) {
        WancmsSDKAppService.userinfo.password = password;
        AppUtil.saveUserInfo(app, name, (username, pwd) -> assertEquals(password, pwd));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (WancmsUserItem item : UserLoginInfoDao.getInstance(app).getUserLoginInfo2()) {
            // Rows are shown as "name/password", so one list comparison checks both order and
            // stored passwords. In this list the saved name is read from phone.
            names.add(item.phone + "/" + item.password);
        }
        return names;
    }

    @Test
    public void lastSavedComesFirstAndDeletingRemovesOnlyThatName() {
        UserLoginInfoDao dao = UserLoginInfoDao.getInstance(app);
        assertNull(dao.getUserInfoLast());
        save("alice", "111111");
        save("bob", "222222");
        // Saving a name again replaces its row and moves it to the front. The list stays at two
        // rows, with the new password.
        save("alice", "333333");
        assertEquals(List.of("alice/333333", "bob/222222"), names());
        assertEquals("333333", dao.getUserInfoLast().password);

        dao.deleteUserLoginByName("alice");
        assertEquals(List.of("bob/222222"), names());
        // getUserInfoLast gives the name as username, while the list items give it in phone.
        assertEquals("bob", dao.getUserInfoLast().username);
        dao.deleteUserLoginByName("bob");
        // Once the last row is deleted, getUserInfoLast returns null again, as it did before
        // anything was saved.
        assertNull(dao.getUserInfoLast());
    }
}
