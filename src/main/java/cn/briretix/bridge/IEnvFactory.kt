/*
 * The environment the board runs against, kept in Globals.envFactory.
 */
package cn.briretix.bridge

interface IEnvFactory

/** The environment of the host the class was launched with (Globals.host). */
class EnvFactory : IEnvFactory
