package com.lordabex.onboarding.sandbox

/** UserInfo is a class that represents the basic user information of a user, such as the email, first name and last name the user */
data class UserInfo(
    var email: String,
    var firstName: String? = null,
    var lastName: String? = null
)
