package hn

/** Posted on EventBus when a user has logged in. */
class LoginSuccessEvent
