/*
 * Holds the user-facing texts for missing or invalid form input, for an unreachable network, and
 * for a few confirmations such as exit and password-reset notices. Every field is public, static
 * and not final, so callers read them through the class name. Any code could also reassign one at
 * runtime, which changes the text for every later reader. Limits written into the texts are only
 * words here; the checks themselves belong to the calling code.
 */
package com.zaltadex.Utils;

public class StandardMessages {

  /**
   * Message text that pairs with INTERNETERRORHEADING below as the title of the same connection
   * notice.
   */
  public static String INTERNETERROR = "Please Check Your Internet Connection";
  public static String INTERNETERRORHEADING = "Connection Failed";
  public static String FULLNAME = "Please enter your Full Name.";
  public static String USERNAME = "Please enter Username";
  public static String NAME = "Please Enter Name";
  public static String SenderName = "Please enter Sender name.";
  /**
   * Covers a failed sign-in without saying which of the two fields was wrong.
   */
  public static String INVALID = "Invalid email address or password.";
  public static String OTP = "Please enter OTP Code.";
  public static String TITEL = "Please enter Titel.";
  public static String COUNTRY = "Please choose your country.";
  public static String ADDRESS = "Please enter address.";
  public static String SEARCH = "Please enter aearch type .";
  public static String AGE = "Please enter age.";
  public static String ABOUTME = "Please enter about you.";
  public static String GENDER = "Please select Gender.";

  public static String Mail_Sub = "Please enter Subject.";
  public static String Mail_Detail = "Please enter Detail.";

  public static String EDUCTION = "Please enter eduction.";
  public static String INVALIDEMAIL = "Please enter valid email address";
  public static String EMAIL = "Please enter Email Address";
  public static String PASSWORD = "Please enter password";
  /**
   * For a password and its confirmation that differ; INVALIDNEWPASSWORD states the same rule when
   * a password is being changed.
   */
  public static String INVALIDPASSWORD = "Password and confirm password doesn’t matched ";
  public static String INVALIDOLDPASSWORD = "Please enter correct old password";
  public static String INVALIDNEWPASSWORD = "New Password and Confirm Password should be same";
  /**
   * ChangePasswordActivity enforces the same six-character minimum but shows its own literal text
   * instead of this field.
   */
  public static String PASSWORD_LENGTH = "Password must have minimum 6 characters";
  public static String CONFIRMPASSWORD = "Please enter confirm password";
  public static String SEARCHDRVALUE = "Please enter some values.";
  public static String FIRSTNAME = "Please enter your first name.";
  public static String LASTNAME = "Please enter your last Name.";
  /**
   * Length rules differ by field: at least three characters for names and cities, at least six for
   * usernames.
   */
  public static String FIRSTNAMELENGTH = "Name must be greater than or equal to 3 characters.";
  public static String ONLYALFABATIC = "Name must contain only alphabets.";
  public static String USERNAMELENGTH = "Username must be greater than or equal to 6 characters";
  public static String USERID = "Please choose an userid.";
  public static String USERNAMEANDEMAIL = "Please enter your Username or email id .";
  /**
   * A confirmation rather than an error, meant for after a password-reset request.
   */
  public static String PASSWORDSENT_MSG = "Instructions has been sent to your email id";
  public static String FULLNAME_SPACE = "Please remove spaces from the Full Name.";
  public static String FULLNAME_ONLYALFABATIC = "Please do not use special characters in the Full Name field.";
  public static String CITY = "Please enter your City.";
  public static String CITYLENGTH = "City must be greater than or equal to 3 characters.";
  public static String EMAILLOGIN = "Please enter your email address.";
  public static String USERNAMESPACE = "Please remove spaces from the user name.";
  public static String OLDPASSWORD = "Please enter your old password.";
  /**
   * Question text for an exit confirmation, not an error.
   */
  public static String APPEXIT_MSG = "Do you want to exit?";
  public static String PROFILEPIC = "Please Upload the Profile Picture";

  public static String EMAILVALIDATION = "Please provide a valid e-mail ID.";

  public static String PHONENO = "Please enter phone no.";
  /**
   * Describes phone numbers as 10 to 14 digits inclusive, so an 11-digit number fits the stated
   * rule and a 9-digit one does not.
   */
  public static String PHONENO_Valid = "Phone no. between 10 to 14 digits";
  public static String REGISTER_YEAR = "Please enter year of  Registration.";
  public static String REGISTERYEAR_LIMIT = "Please enter a valid year of Registration.";
  public static String REGISTER_NO = "Please enter your Medical Practice Registration Number.";
  public static String EXPERIENCE = "Please enter year of experience.";
  public static String EXPERIENCE_LIMIT = "Please enter a valid year in the Experience section.";
  public static String PHONENOLIMIT = "Please enter a valid phone number.";
  public static String DOB = "Please select DOB.";
  public static String COMPANY = "Please enter Company Name.";
  public static String DESCRIPTION = "Please enter Discription.";
  public static String PICTURE_PATH = "Please select Profile Image.";
  public static String DESINATION = "Please enter Desination";
  public static String AUDIO = "Please record the audio.";

  /**
   * Notice text for a module that is not yet available.
   */
  public static String under_development = "This module is under development";
}
