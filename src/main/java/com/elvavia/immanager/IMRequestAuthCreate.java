/*
 * Extends the auth contract with a login taking a create_user flag.
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMUser;
import com.elvavia.thread.IMCallback;

interface IMRequestAuthCreate extends IMRequestAuth{

	void login(IMUser im_user, IMCallback callback, boolean create_user);
}
