package netscape.security;

/** Stand-in for Netscape's security class of this name, which cannot be had; UserTarget extends or names it. */
public class Privilege
{
}
