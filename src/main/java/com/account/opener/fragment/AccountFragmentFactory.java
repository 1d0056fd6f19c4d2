/*
 * Maps a node number to a new fragment: each of three fixed values gives a fresh
 * UserLoginFragment, UserCameraFragment or UserCardIdFragment.
 */
package com.account.opener.fragment;

/**
 * @function:  这里是做一个Fragment的工厂，通过工厂来创建生成相应的Fragment对象！！
 */
public class AccountFragmentFactory {

    public static BaseFragment createFragment(int currentNode) {
        BaseFragment baseFragment = null;
        switch (currentNode) {

            case 1048577:
                baseFragment = new UserLoginFragment();
                break;

            case 1048578:
                baseFragment = new UserCameraFragment();
                break;

            case 1048579:
                baseFragment = new UserCardIdFragment();
                break;

            // Any other node number returns null, so callers must check the result before using
            // it.
            default:
                break;
        }
        return baseFragment;
    }

}
