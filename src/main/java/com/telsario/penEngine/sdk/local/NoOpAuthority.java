/*
 * Satisfies AuthorityInterface with methods that do nothing: no authority is checked, confirmed,
 * stored, restored or deleted, and the compID, appCode and dirPath arguments are ignored.
 */
package com.telsario.penEngine.sdk.local;

import com.telsario.penEngine.sdk.authority.AuthorityInterface;

public class NoOpAuthority implements AuthorityInterface {
    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void isAuthority() {

    }

    @Override
    public void confirmAuthority(String compID, String appCode) {

    }

    @Override
    public void saveAuthority(String dirPath) {

    }

    @Override
    public void restoreAuthority(String dirPath) {

    }

    @Override
    public void deleteAuthority() {

    }
}
